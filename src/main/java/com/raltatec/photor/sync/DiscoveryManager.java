/*
 * Tracks the network addresses at which other devices can be reached, as reported by announcers,
 * and tells a DiscoveryListener how reachable each device is. Announcers call back into
 * onDeviceFound and onDeviceMessage, which fill a per-device priority queue of Connection entries
 * whose head is the preferred address. notifyQueue turns the head's priority into a Priority level
 * and passes it to the listener. A second queue of ScheduledRefresh entries, sorted by due time,
 * drives the periodic re-announcing done by refreshDue and refreshAll. start must run first,
 * because it sets the listener and device that the callbacks and notifyQueue use.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.model.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.regex.Pattern;

/**
 * The implements clause names the package-level DiscoveryListener in full because the nested
 * interface below has the same simple name; the listener field uses the nested one.
 */
public class DiscoveryManager implements com.raltatec.photor.sync.DiscoveryListener {

    /**
     * Matches names such as "Photor [Kitchen] (2)", capturing "Kitchen"; the bracketed part may
     * hold anything, and the trailing whitespace plus number in parentheses is optional.
     */
    protected static final Pattern NAME_PATTERN = Pattern.compile("^Photor \\[(.*)](\\s+\\(\\d+\\))?$");
    /**
     * Maps an announcer class to the priority given to the connections it reports; lower numbers
     * sort first. onDeviceFound unboxes the looked-up value, so every announcer class added to
     * discoverers needs an entry here.
     */
    protected static final Map<Class<?>, Integer> PRIORITIES;
    static {
        PRIORITIES = new HashMap<>();
        PRIORITIES.put(UdpDiscovery.class, 5);
    }

    // Refresh interval of every announcer, in minutes
    private static final int REFRESH_MINUTES = 5;

    /**
     * Set by start; notifyQueue and onDeviceMessage call it without a null check.
     */
    private DiscoveryListener listener;

    public DiscoveryManager() {
        // Setup all Announcer objects
        this.discoverers.add(new UdpDiscovery());
        // Field initializers have already created discoverers, so the size is known here; it only
        // sets the initial capacity and the queue can still grow.
        refreshQueue = new PriorityQueue<>(this.discoverers.size());
    }

    /**
     * Reachability levels passed to onPriority: NONE when no address is known, SHORT when the best
     * connection's priority is at most 10, LONG otherwise.
     */
    public static final class Priority {
        private Priority() {}
        public static final int NONE = 1;
        public static final int SHORT = 2;
        public static final int LONG = 3;

        private static final int[] VALUES = new int[]{NONE, SHORT, LONG};
    }

    /**
     * Listener handed to start: onPriority gets a level from Priority for a device whose address
     * set changed, onRefresh fires when a known address is seen again, and onMessage gets
     * announcer messages.
     */
    public interface DiscoveryListener {
        void onPriority(String deviceId, int priority);
        void onRefresh();
        void onMessage(String deviceId, String message);
    }



    /**
     * Device id to its known connections, ordered by Connection.compareTo so peek gives the
     * preferred address; an entry is dropped once its queue becomes empty.
     */
    protected Map<String, PriorityQueue<Connection>> connections = new HashMap<>();
    /**
     * Filled once in the constructor and never changed later, so the loops over it need no lock.
     */
    protected List<Announcer> discoverers = new ArrayList<>();
    protected Device device;
    /**
     * One ScheduledRefresh per announcer, ordered by due time in milliseconds.
     */
    protected PriorityQueue<ScheduledRefresh> refreshQueue;

    private void notifyQueue(String deviceId, PriorityQueue<Connection> queue, boolean refresh) {
        SyncLog.logInfo("SD_MAN", (refresh ? "Refreshed": "Updated") + " connections of device: " +
                deviceId + " are " + queue);
        // Find lowest available priority
        Connection connection = queue.peek();
        // With UdpDiscovery at priority 5, any known connection gives SHORT; LONG needs an
        // announcer whose priority is above 10.
        int minimumPriority;
        if (connection == null) {
            minimumPriority = Priority.NONE;
        } else if (connection.priority <= 10) {
            minimumPriority = Priority.SHORT;
        } else {
            minimumPriority = Priority.LONG;
        }
        // A refresh only reports that something was re-seen, so the listener gets no level for it;
        // any other change reports the device's current level, NONE when its last address was just
        // removed.
        if (refresh) {
            this.listener.onRefresh();
        } else {
            this.listener.onPriority(deviceId, minimumPriority);
        }
    }

    /*
     * Begin discovery process and return minimum refresh interval as minutes
     */
    public int start(Device device, int port, DiscoveryListener listener) {
        // The listener and device must be set before the announcers start, since they may call
        // back at once.
        this.listener = listener;
        this.device = device;
        // Clearing first means calling start again replaces the schedule instead of adding a
        // second entry for each announcer.
        this.refreshQueue.clear();
        int minRefresh = Integer.MAX_VALUE;
        for (Announcer d: this.discoverers) {
            d.start(this, device, port);
            int annoucerRefresh = REFRESH_MINUTES;
            if (annoucerRefresh < minRefresh) {
                minRefresh = annoucerRefresh;
            }
            // With REFRESH_MINUTES at 5, the first refresh falls 5 × 60000 = 300000 ms after now.
            this.refreshQueue.add(new ScheduledRefresh(System.currentTimeMillis() + annoucerRefresh * 60000, d));
        }
        SyncLog.logInfo("SD_MAN", "Minimum refresh minutes: " + minRefresh);
        // Every announcer uses REFRESH_MINUTES, so this is always 5 when at least one announcer
        // exists, and Integer.MAX_VALUE with none.
        return minRefresh;
    }

    @Override
    public final synchronized void onDeviceFound(Announcer discoverer, String deviceId, String address) {
        PriorityQueue<Connection> queue = this.connections.get(deviceId);
        // Throws NullPointerException if the announcer's class has no entry in PRIORITIES.
        int discovererPriority = PRIORITIES.get(discoverer.getClass());
        if (queue == null) {
            queue = new PriorityQueue<>(3);
            this.connections.put(deviceId, queue);
        }
        Connection connection = new Connection(address, discovererPriority, discoverer);
        // Connection equality compares only address and priority, so the same address reported
        // again by an announcer of the same priority counts as known even though its timestamp
        // differs.
        boolean updated = !queue.contains(connection);
        if (!updated) {
            // Removing and re-adding swaps in the newer created time, which moves this address
            // ahead of older ones that share its priority.
            queue.remove(connection);
        }
        queue.add(connection);
        if (updated) {
            // new connection
            notifyQueue(deviceId, queue, false);
        } else {
            notifyQueue(deviceId, queue, true);
        }
    }

    /*
     * Pass the report on to the listener
     */
    @Override
    public final void onDeviceMessage(String deviceId, String message) {
        // Not synchronized and not checked, so calling it before start throws
        // NullPointerException.
        this.listener.onMessage(deviceId, message);
    }

    public final synchronized String getAddress(String deviceId) {
        PriorityQueue<Connection> queue = this.connections.get(deviceId);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        // The head of the queue is the connection with the lowest priority number, the newest of
        // those if several tie.
        return queue.peek().address;
    }

    public final synchronized List<String> getAddresses(String deviceId) {
        List<String> addresses = new ArrayList<>();
        PriorityQueue<Connection> queue = this.connections.get(deviceId);
        if (queue != null && !queue.isEmpty()) {
            // A PriorityQueue iterator follows its internal array, so only the first address is
            // sure to be the preferred one; the rest are in no set order.
            for (Connection c: queue) {
                addresses.add(c.address);
            }
        }
        return addresses;
    }

    /**
     * Not synchronized, unlike refreshAll, which also changes refreshQueue.
     */
    public void refreshDue() {
        SyncLog.logInfo("SD_MAN", "Refresh started");
        // Handles every entry already due; each one is put back 5 minutes after the current time,
        // so it cannot come due again within this loop.
        while (this.refreshQueue.peek() != null &&
                (this.refreshQueue.peek().dueTime <= System.currentTimeMillis())) {
            ScheduledRefresh lastRefresh = this.refreshQueue.poll();
            SyncLog.logInfo("SD_MAN", "Refreshing discoverer: " + lastRefresh.discoverer);
            lastRefresh.discoverer.announce();
            this.refreshQueue.add(
                new ScheduledRefresh(System.currentTimeMillis() +
                    REFRESH_MINUTES * 60000, lastRefresh.discoverer));
        }
        SyncLog.logInfo("SD_MAN", "Refresh completed");
    }

    /**
     * Removes every connection of the device using that address, whichever announcer reported it,
     * asks that announcer to check the address again, and returns the next preferred address or
     * null.
     */
    public final synchronized String reportUnreachable(String deviceId, String ip) {
        SyncLog.logFine("SD_MAN", "Unreachable IP: " + ip + " reported for: " + deviceId);
        PriorityQueue<Connection> queue = this.connections.get(deviceId);
        if (queue != null) {
            Iterator<Connection> iter = queue.iterator();
            boolean removed = false;
            while (iter.hasNext()) {
                Connection c = iter.next();
                if (c.address.equals(ip)) {
                    iter.remove();
                    removed = true;
                    // verifyAddress runs while the lock on this manager is held.
                    c.discoverer.verifyAddress(deviceId, ip);
                }
            }
            // When the last address goes, the map entry is dropped, so getAddress returns null and
            // getDeviceIds no longer lists the device.
            if (queue.isEmpty()) {
                this.connections.remove(deviceId);
            }
            if (removed) {
                notifyQueue(deviceId, queue, false);
            }
        }
        // The lock is re-entrant, so calling getAddress while holding it is allowed.
        return this.getAddress(deviceId);
    }

    /**
     * Orders by due time but is equal only to an entry for the same announcer instance, so
     * refreshQueue.remove finds an announcer's entry whatever its due time.
     */
    final class ScheduledRefresh implements Comparable {
        long dueTime;
        Announcer discoverer;

        public ScheduledRefresh(long dueTime, Announcer discoverer) {
            this.dueTime = dueTime;
            this.discoverer = discoverer;
        }

        @Override
        public final int compareTo(Object other) {
            ScheduledRefresh o = (ScheduledRefresh)other;
            return Long.compare(dueTime, o.dueTime);
        }

        @Override
        public final int hashCode() {
            return discoverer.hashCode();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null)
                return false;
            if (getClass() != other.getClass())
                return false;
            ScheduledRefresh o = (ScheduledRefresh)other;
            return discoverer == o.discoverer;
        }
    }

    /**
     * A known address of a device together with the announcer that reported it; equality and hash
     * use only address and priority, so two reports of one address at the same priority count as a
     * single connection.
     */
    final class Connection implements Comparable {
        String address;
        int priority;
        Announcer discoverer;
        /**
         * Creation time in milliseconds, used to put newer connections first when priorities tie.
         */
        long created;

        public Connection(String address, int priority, Announcer discoverer) {
            this.address = address;
            this.priority = priority;
            this.discoverer = discoverer;
            this.created = System.currentTimeMillis();
        }

        /*
         * Sort by increasing priority value, then most recent connection first
         */
        @Override
        public final int compareTo(Object other) {
            Connection o = (Connection)other;
            // A smaller priority value sorts first: priority 5 against 7 gives -2.
            int res = priority - o.priority;
            if (res == 0) {
                // Reversed subtraction puts the newer connection first: created 2000 against 1000
                // gives -1000, so the later entry is the queue head.
                return (new Long(o.created - created)).intValue();
            }
            return res;
        }

        @Override
        public final int hashCode() {
            // Combines the same two fields that equals compares, as the hash contract requires.
            final int prime = 31;
            int result = 1;
            result = prime * result + priority;
            result = prime * result + ((address == null) ? 0 : address.hashCode());
            return result;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null)
                return false;
            if (getClass() != other.getClass())
                return false;
            Connection o = (Connection)other;
            if (priority != o.priority)
                return false;
            if (address == null) {
                if (o.address != null)
                    return false;
            } else if (!address.equals(o.address))
                return false;
            return true;
        }

        @Override
        public final String toString() {
            return "[" + this.address + ", " + this.priority + "]";
        }
    }

    /*
     * Broadcast the message on all announcers
     */
    public final void sendMessage(String message) {
        // Not synchronized; it only reads discoverers, which no method changes after construction.
        for (Announcer a: this.discoverers) {
            a.sendMessage(message);
        }
    }

    /**
     * Announces at once on every announcer and moves its next scheduled refresh to a full interval
     * from now.
     */
    public final void refreshAll() {
        // Announce on all announcers and reschedule their refresh
        synchronized (this) {
            for (Announcer a: this.discoverers) {
                a.announce();
                ScheduledRefresh r = new ScheduledRefresh(
                        System.currentTimeMillis() + REFRESH_MINUTES * 60000, a);
                // Uses ScheduledRefresh equality, by announcer instance, to drop the old entry
                // before adding the new time, so each announcer keeps one entry.
                this.refreshQueue.remove(r);
                this.refreshQueue.add(r);
            }
        }
    }

    /*
     * Drop one address of the device without verifying it
     */
    public final synchronized void removeAddress(String deviceId, String address) {
        // Same steps as reportUnreachable, minus the verifyAddress call and the returned address.
        PriorityQueue<Connection> queue = this.connections.get(deviceId);
        if (queue != null) {
            Iterator<Connection> iter = queue.iterator();
            boolean removed = false;
            while (iter.hasNext()) {
                if (iter.next().address.equals(address)) {
                    iter.remove();
                    removed = true;
                }
            }
            if (queue.isEmpty()) {
                this.connections.remove(deviceId);
            }
            if (removed) {
                notifyQueue(deviceId, queue, false);
            }
        }
    }

    public final synchronized Collection<String> getDeviceIds() {
        // Returns a copy, so callers can iterate it while announcer callbacks change connections.
        return new HashSet<String>(this.connections.keySet());
    }
}
