#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path
# (into target/classes) and makes R.java and the resource APK with Debian's aapt.
# Argument: the build directory (default target).
set -euo pipefail
T=${1:-target}
GEN=$T/generated-sources/r
APK=$T/resources.ap_
mkdir -p "$T/classes" "$GEN"
sargs=(); pkgs=com.raltatec.ourphotoalbum.gallery
for a in "$T"/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  case "$d" in */androidx.test.*) continue ;; esac  # test class path only (surefire)
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    sargs+=(-S "$d"res)
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${sargs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$APK" --extra-packages "$pkgs"
