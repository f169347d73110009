/*
 * Reconciles trips with the settings files on disk. It counts stored trips whose id has a sync
 * pattern in SyncManager, and it imports trips whose settings file exists under a trip alias but
 * which the repository does not hold yet. Both methods take the same write lock, so on one monitor
 * they never run at once, and each builds a fresh ServiceLocator to reach the trip repository.
 */
package com.raltatec.ourphotoalbum.share;

import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.utils.JsonFileUtil;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.trips.TripService;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Monitors trip settings and takes actions
 */
public final class TripSettingsMonitor {

    /**
     * Only the write lock is taken, so it works as one exclusive lock for both methods.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public int countSyncedTrips() {
        lock.writeLock().lock();
        try {
            List<TripBO> tripBOS = new ServiceLocator().getContactRepository().getTrips();
            int numSyncedTrips = 0;
            for (TripBO po: tripBOS) {
                if (SyncManager.getInstance().hasSyncPattern(po.getId())) {
                    numSyncedTrips++;
                }
            }
            return numSyncedTrips;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Imports trips whose settings file exists but which are not stored yet.
     *
     * @return the number of imported trips
     */
    public int importTripSettings() {
        lock.writeLock().lock();
        try {
            // A one-element array serves as the counter of trips saved in this call.
            int count[] = new int[]{0};
            List<LocalAlias> localAliases = AliasSource.TripAliasing.getRepository().getAll();
            for (LocalAlias alias: localAliases) {
                try {
                    String tripId = alias.getId();
                    FileDetails details = FileDetails.forTripSettings(tripId);
                    // An alias is imported only when its details resolve to a trip settings file
                    // that is not marked deleted and exists on disk.
                    if (details.type == FileDetails.FileType.TRIP_SETTINGS
                            && !details.isDeleted() && details.getFile().exists()) {
                        TripService tripService = new ServiceLocator().getContactRepository();
                        TripBO existing = tripService.getTrip(tripId);
                        // Trips already in the repository are never overwritten, so running the
                        // import again adds nothing for them.
                        if (existing == null) {
                            TripBO po = JsonFileUtil.readJsonFile(details.getFile(), AppConfig.gson, TripBO.class);
                            // A file that reads back as null is skipped and not counted.
                            if (po != null) {
                                tripService.saveTrip(po, null);
                                count[0]++;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure on one alias is logged and the loop moves on to the next alias.
                    Log.e("TRIP_SETT_MON", "Error while importing trip " + alias.getAlias(), e);
                }
            }
            // Analytics is sent only when at least one trip was imported.
            if (count[0] > 0) {
                Analytics.trackCount("trip_import", count[0]);
            }
            return count[0];
        } finally {
            lock.writeLock().unlock();
        }
    }
}
