/*
 * Keeps in-memory share state for shooters: ordered sets of connected and pending MACs, a map of
 * DeviceCompletion by MAC, and an OnlineTracker that filters MACs by online status. Constructing a
 * manager schedules a status check through ShooterSendJob. The getters for connected and pending
 * hand out copies, so callers can iterate while the live sets change, but completions is exposed
 * directly. Nested types carry share events, a checked share error and integer state constants.
 */
package com.raltatec.ourphotoalbum.share;

import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.share.global.ShooterSendJob;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks share status of shooters.
 */
public final class ShareManager {

    public final OnlineTracker tracker = new OnlineTracker();

    /**
     * LinkedHashSet keeps insertion order, and the copies returned by the getters keep that order
     * too.
     */
    public Set<String> connected = new LinkedHashSet<>();
    public Set<String> pending = new LinkedHashSet<>();
    /**
     * Static, so it is computed once when the class is initialized, as 30 000 ms after that
     * moment, and new managers do not reset it.
     */
    public static long expiryTime = System.currentTimeMillis() + (30 * 1000);

    /**
     * Completion details by mac
     */
    public Map<String, DeviceCompletion> completions = new HashMap<>();

    public ShareManager() {
        ShooterSendJob.scheduleStatusCheck();
    }

    public DeviceCompletion getCompletion(String shooterMac) {
        // Returns null for a MAC with no completion entry.
        return completions.get(shooterMac);
    }

    public Set<String> getConnected() {
        return new LinkedHashSet<>(connected);
    }

    public Set<String> getPending() {
        return new LinkedHashSet<>(pending);
    }


    public static class ShareMessage implements Event {
        public int type;
        public DeviceCompletion completion;

        /**
         * Leaves completion null; use the two-argument form when the event must carry a device.
         */
        public ShareMessage(int macUpdated) {
            this.type = macUpdated;
        }

        public ShareMessage(int macUpdated, DeviceCompletion completion) {
            this.type = macUpdated;
            this.completion = completion;
        }
    }

    public static final class ShareException extends Exception {

        public ShareException(String message) {
            super(message);
        }

    }

    public static final class ShareState {

        public static final int STATE_IDLE = 1;
        public static final int STATE_SYNCING = 2;
        public static final int STATE_SYNCED = 3;
        public static final int STATE_FAILED = 4;
        public static final int STATE_CANCELLED = 5;

        private static final int[] STATES = new int[]{
                STATE_IDLE, STATE_SYNCING, STATE_SYNCED, STATE_FAILED,
                STATE_CANCELLED
        };

        protected ShareState() {
        }
    }


    public static final class OnlineTracker {
        /**
         * While null, tracking is off: filterOnline passes every MAC through and setOnline changes
         * nothing.
         */
        public Set<String> onlineMacs;

        /**
         * Example: with onlineMacs {A} and macs [A, B] the result is {A}; with onlineMacs null it
         * is {A, B}. The result is a new HashSet, so input order is not kept.
         */
        public Set<String> filterOnline(Collection<String> macs) {
            Set<String> online = new HashSet<>();
            if (onlineMacs == null) {
                online.addAll(macs);
            } else {
                for(String item: macs) {
                    if (onlineMacs.contains(item)) {
                        online.add(item);
                    }
                }
            }
            return online;
        }

        /**
         * Adding a MAC already present or removing one that is absent leaves the set unchanged.
         */
        public void setOnline(String mac, boolean online) {
            if (onlineMacs != null) {
                if (online) {
                    if (onlineMacs.add(mac)) {
                        new StringBuilder().append(mac).append(" is now online");
                    }
                } else {
                    if (onlineMacs.remove(mac)) {
                        new StringBuilder().append(mac).append(" went offline");
                    }
                }
            }
        }
    }
}
