/*
 * Stores one sync record per trip, owner and file name through the SyncFileDao from AppDatabase,
 * each holding an inSync device set, an oosSync device set and a need flag. markInSync creates or
 * updates a record as devices report holding a file, while markSyncedBy and takeSyncFile adjust or
 * remove records. The count methods turn dao cursors and lists into maps that feed SyncStatus
 * objects, keeping only trips the trip service knows.
 */
package com.raltatec.ourphotoalbum.sync.service;

import android.database.Cursor;

import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.raltatec.ourphotoalbum.db.dao.SyncFileDao;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.sync.status.SyncStatus;
import com.raltatec.ourphotoalbum.trips.TripService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SyncFileRepository {
    public SyncFileDao syncFileDao;

    public SyncFileRepository() {
        this.syncFileDao = AppDatabase.getInstance().syncFileDao();
    }

    // reads (key, count) rows and closes the cursor
    private static Map<String, Integer> countsFromCursor(Cursor cursor) {
        // Column 0 is the key and column 1 the count; a repeated key keeps the count from the last
        // row.
        Map<String, Integer> counts = new HashMap<>(cursor.getCount());

        try {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }

        } finally {
            cursor.close();
        }

        return counts;
    }

    /**
     * Deletes the record and publishes a status change for its trip; returns null without
     * publishing when no record exists.
     */
    public final SyncFile takeSyncFile(String tripId, String ownerId, String fileName) {
        SyncFile file;
        if ((file = this.syncFileDao.findByTripIdOwnerFileName(tripId, ownerId, fileName)) == null) {
            return null;
        } else {
            this.syncFileDao.delete(file);
            EventBusProvider.getInstance().publish(tripId, TripAction.syncStatusChanged);
            return file;
        }
    }

    // returns the record if it was created or changed, otherwise null
    final synchronized SyncFile markInSync(String tripId, String ownerId, String fileName, String deviceId) {
        boolean changed = false;
        SyncFile existing = this.syncFileDao.findByTripIdOwnerFileName(tripId, ownerId, fileName);
        SyncFile file;
        // A new record starts with every trip shooter out of sync except the owner, or, for an
        // unknown trip, the reporting device, this device and the mac derived from the trip id.
        if (existing == null) {
            file = new SyncFile(tripId, ownerId, fileName);
            TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
            HashSet<String> outOfSync = new HashSet<>();
            if (trip != null) {
                outOfSync.addAll(trip.getTripShooters());
            } else {
                outOfSync.add(deviceId);
                outOfSync.add(DeviceIds.getDeviceId());
                outOfSync.add(DeviceIds.toMacAddress(tripId));
            }

            outOfSync.remove(ownerId);
            file.oosSync = outOfSync;
            file.inSync = new HashSet<>();
            // The owner already holds the file, so it starts in sync, and need starts true.
            file.inSync.add(ownerId);
            file.need = true;
            changed = true;
        } else {
            file = existing;
        }

        // The non-short-circuit | runs both the add and the remove; for example, when device D
        // sits in oosSync of an existing record, D moves to inSync and the record counts as
        // changed.
        if (file.inSync.add(deviceId) | file.oosSync.remove(deviceId)) {
            changed = true;
        }

        // need is cleared only when this device is the one reporting.
        if (file.need && DeviceIds.getDeviceId().equals(deviceId)) {
            file.need = false;
            changed = true;
        }

        if (changed) {
            if (existing == null) {
                this.syncFileDao.insertAll(file);
            } else {
                this.syncFileDao.update(file);
            }

            file.toString();
        }

        // PendingSyncTask publishes a status change only on a non-null return.
        return changed ? file : null;
    }

    public final Map<String, Integer> countNeeded() {
        return countsFromCursor(this.syncFileDao.countNeedByTripId());
    }

    public final Map<String, Integer> countNeededByShooter(String shooterId) {
        return countsFromCursor(this.syncFileDao.countNeedByShooterId(shooterId));
    }

    /**
     * For each trip id counted by the dao that the trip service knows, adds the trip with the map
     * from countNeededByShooter called with that trip's id.
     */
    public final SyncStatus buildNeededStatus() {
        SyncStatus status = new SyncStatus();
        TripService tripService = (new ServiceLocator()).getContactRepository();

        for (Map.Entry<String, Integer> entry : this.countNeeded().entrySet()) {
            TripBO trip = tripService.getTrip(entry.getKey());
            if (trip != null) {
                status.addTripStatus(trip, this.countNeededByShooter(trip.getId()));
            }
        }

        return status;
    }

    /**
     * Counts, across the records returned for the id, how many files each out-of-sync device still
     * lacks; for example, two files with oosSync {A, B} and {A} give A=2 and B=1.
     */
    public final Map<String, Integer> countSendToShooter(String shooterId) {
        List<SyncFile> files = this.syncFileDao.findSendByShooterId(shooterId);
        HashMap<String, Integer> counts = new HashMap<>();
        Iterator<SyncFile> iterator = files.iterator();

        while (iterator.hasNext()) {
            SyncFile file = iterator.next();

            for (String target : file.oosSync) {
                Integer count = counts.get(target);
                if (count == null) {
                    count = 1;
                } else {
                    ++count;
                }

                counts.put(target, count);
            }
        }

        return counts;
    }

    /**
     * Removes the device from inSync if it is there, otherwise from oosSync, and writes the record
     * back; a missing record is ignored.
     */
    public final void markSyncedBy(String deviceId, String tripId, String ownerId, String fileName) {
        SyncFile file;
        if ((file = this.syncFileDao.findByTripIdOwnerFileName(tripId, ownerId, fileName)) != null) {
            if (file.inSync.remove(deviceId)) {
                // When the last in-sync device leaves a record that still has need set, oosSync is
                // emptied.
                if (file.need && file.inSync.isEmpty()) {
                    file.need = true;
                    file.oosSync.clear();
                }
            } else {
                file.oosSync.remove(deviceId);
            }

            this.syncFileDao.update(file);
        }
    }

    /**
     * A missing record counts as not synced; otherwise the file is synced once need is false.
     */
    public final boolean isSynced(String tripId, String ownerId, String fileName) {
        SyncFile file;
        return (file = this.syncFileDao.findByTripIdOwnerFileName(tripId, ownerId, fileName)) != null && !file.need;
    }

    /**
     * Built like buildNeededStatus, but each known trip carries the per-device counts of files
     * still to send.
     */
    public final SyncStatus buildSendStatus() {
        SyncStatus status = new SyncStatus();
        TripService tripService = (new ServiceLocator()).getContactRepository();

        for (Map.Entry<String, Integer> entry : countsFromCursor(this.syncFileDao.countSendByTripId()).entrySet()) {
            TripBO trip = tripService.getTrip(entry.getKey());
            if (trip != null) {
                status.addTripStatus(trip, this.countSendToShooter(trip.getId()));
            }
        }

        return status;
    }
}
