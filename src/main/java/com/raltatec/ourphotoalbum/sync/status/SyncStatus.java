/*
 * Collects per-trip out-of-sync counts: addTripStatus stores a trip's per-shooter map, puts its
 * sum in totalsByTrip and adds the sum to totalBytes, and the LinkedHashMaps keep trips in the
 * order they were added, which is the order the adapters show.
 */
package com.raltatec.ourphotoalbum.sync.status;

import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SyncStatus {
    public long totalBytes = 0l;

    public Map<TripBO, Integer> totalsByTrip = new LinkedHashMap<>();

    public Map<TripBO, Map<String, Integer>> shootersByTrip = new LinkedHashMap<>();

    public final void addTripStatus(TripBO trip, Map<String, Integer> missingFiles) {
        // Empty maps are not recorded, so every stored trip has a shooter. E.g. {a: 2, b: 3}
        // stores a total of 5 and raises totalBytes by 5.
        if (!missingFiles.isEmpty()) {
            shootersByTrip.put(trip, missingFiles);
            int total = 0;
            for (Integer oosCount : missingFiles.values()) {
                total += oosCount;
            }
            totalsByTrip.put(trip, total);
            totalBytes += total;
        }
    }
}
