/*
 * A plain holder for a discovered service and its peer, filled in through public fields. Ordering
 * uses name alone, so compareTo throws NullPointerException if either name is null and
 * ClassCastException for a non-ServiceInfo argument.
 */
package com.e.p2p;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class ServiceInfo implements Comparable {
    public String name;
    public String hostName;
    public Map<String, String> txtRecord;
    public String serviceType;
    public String instanceName;
    public String status;
    public boolean isOnline;
    public String address;
    public long lastSeen;
    /**
     * Starts as the shared immutable empty set, so it must be replaced rather than added to.
     */
    public Set<String> serviceTypes = Collections.emptySet();

    public final int compareByName(ServiceInfo other) {
        return name.compareTo(other.name);
    }

    @Override
    public final int compareTo(Object other) {
        return compareByName((ServiceInfo) other);
    }
}
