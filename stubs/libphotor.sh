#!/bin/sh
# Stand-in for the native sync program libphotor.so, which can't be had. PhotorSync runs it as
# <app data dir>/lib/libphotor.so with a sub-command; it hands the transfers to rsync (its daemon
# serves start-server, its client does pull and push), so the itemize and progress lines that
# RsyncOutputParser reads are rsync's own. The server writes the event logs sync/connections/<peer>
# that FileChangeTracker tails. Its home is the folder above its own (<data dir>/lib/..).
# A device's key is a random identity made by init: add-device registers a peer's key, and a peer
# logs in to the daemon with names derived from its key (no private key: the key travels openly).
# The listen address of start-server is read from sync/address when that file exists (all
# interfaces otherwise), so several homes can serve on one machine.

ME=$0
SYNC=$(dirname "$(dirname "$ME")")/sync
PREFIX=ecdsa-sha2-nistp384\ AAAAE2VjZHNhLXNoYTItbmlzdHAzODQAAAAIbmlzdHAzODQAAABhB

# login name and password for a key line
login() { h=$(printf %s "$1" | sha256sum | cut -c1-64); LOGIN=$(echo "$h" | cut -c1-16); PASS=$h; }

my_key() { printf '%s%s %s@localhost\n' "$PREFIX" "$(cat "$SYNC/server/key")" "$(id -un)"; }

now() { date '+%Y/%m/%d %H:%M:%S'; }

# one rsync module to pull from and one to push into for each registered peer
write_conf() {
  conf=$SYNC/server/rsyncd.conf
  {
    echo "use chroot = no"
    echo "uid = $(id -u)"
    echo "gid = $(id -g)"
    echo "log file = $SYNC/server/rsyncd.log"
    echo "transfer logging = yes"
    echo "log format = %i %n"
    echo "secrets file = $SYNC/server/secrets"
    while read -r peer user pass; do
      echo "[$user]"
      echo "  path = $SYNC/pending/$peer"
      echo "  auth users = $user"
      echo "  pre-xfer exec = $ME log-event $peer"
      echo "  post-xfer exec = $ME log-event $peer"
      echo "[$user-in]"
      echo "  path = $SYNC/received"
      echo "  read only = no"
      echo "  write only = yes"
      echo "  auth users = $user"
      echo "  pre-xfer exec = $ME log-event $peer"
      echo "  post-xfer exec = $ME log-event $peer"
    done < "$SYNC/server/peers"
  } > "$conf.tmp"
  mv -f "$conf.tmp" "$conf"
  (umask 077; while read -r peer user pass; do echo "$user:$pass"; done < "$SYNC/server/peers" > "$SYNC/server/secrets")
}

# pull/push <peer> <user>@<ip> <port> [<bind ip>] <received dir>
transfer() {
  cmd=$1 peer=$2 host=${3#*@} port=$4 bind=
  [ $# -eq 6 ] && bind=$5
  login "$(my_key)"
  export RSYNC_PASSWORD=$PASS
  set -- -a --itemize-changes --progress --contimeout=20 --timeout=120 ${bind:+--address=$bind}
  if [ "$cmd" = pull ]; then
    rsync "$@" --exclude-from="$SYNC/excluded" "rsync://$LOGIN@$host:$port/$LOGIN/" "$SYNC/received/" < /dev/null
  else
    rsync "$@" "$SYNC/pending/$peer/" "rsync://$LOGIN@$host:$port/$LOGIN-in/" < /dev/null
  fi
  code=$?
  case $code in
    10|35) echo "libphotor: exited: Connect failed: rsync exit $code" >&2 ;;
    30) echo "libphotor: exited: Idle timeout" >&2 ;;
  esac
  exit $code
}

case $1 in
  init)
    mkdir -p "$SYNC/pending" "$SYNC/received" "$SYNC/connections" "$SYNC/server"
    touch "$SYNC/included" "$SYNC/excluded" "$SYNC/server/peers"
    [ -s "$SYNC/server/key" ] || (umask 077; head -c 48 /dev/urandom | base64 | tr -d '\n' > "$SYNC/server/key")
    ;;
  my-key)
    my_key
    ;;
  add-device)
    login "$3"
    grep -v "^$2 " "$SYNC/server/peers" > "$SYNC/server/peers.tmp"
    echo "$2 $LOGIN $PASS" >> "$SYNC/server/peers.tmp"
    mv -f "$SYNC/server/peers.tmp" "$SYNC/server/peers"
    mkdir -p "$SYNC/pending/$2"
    write_conf
    ;;
  link)
    ln -f "$2" "$3" 2> /dev/null || cp -f "$2" "$3"
    ;;
  move-to)
    mkdir -p "$3" && mv -f "$2" "$3/"
    ;;
  start-server)
    write_conf
    addr=
    [ -s "$SYNC/address" ] && addr=$(cat "$SYNC/address")
    exec rsync --daemon --no-detach --config="$SYNC/server/rsyncd.conf" --port="$2" ${addr:+--address=$addr} < /dev/null
    ;;
  log-event)
    # run by the daemon before (connected) and after a session (its files, then disconnected)
    log=$SYNC/connections/$2
    if [ -z "$RSYNC_EXIT_STATUS" ]; then
      [ -f "$log" ] || echo "# $2" > "$log"
      echo "$(now) [$RSYNC_PID] $2 connected" >> "$log"
    else
      # the session's files, logged by the daemon's transfer process that followed this one
      lines=$(awk -v p="[$RSYNC_PID]" -v m="$RSYNC_MODULE_NAME" '
        $3 == p && index($0, " module " m " from ") { seen = 1; next }
        seen && !q && (index($0, "rsync on " m "/ from ") || index($0, "rsync to " m "/ from ")) { q = $3 }
        q && $3 == q && $4 ~ /^[<>]f/' "$SYNC/server/rsyncd.log")
      [ "$RSYNC_EXIT_STATUS" = 0 ] && [ "${RSYNC_MODULE_NAME%-in}" = "$RSYNC_MODULE_NAME" ] && lines="$lines
$(now) [$RSYNC_PID] $2 synchronised"
      [ -f "$log" ] || echo "# $2" > "$log"
      printf '%s\n%s\n' "$lines" "$(now) [$RSYNC_PID] $2 disconnected" | grep -v '^$' >> "$log"
    fi
    ;;
  pull|push)
    transfer "$@"
    ;;
  *)
    echo "usage: $ME init|my-key|add-device|link|move-to|start-server|pull|push ..." >&2
    exit 1
    ;;
esac
