/*
 * Keeps sync state for each device id, one shared object per id, and runs two delayed jobs against
 * the sync engine's file listing for that device. getInstance creates the object on first request
 * and starts a background refresh of the top-level folders listed for the device.
 * setPendingScheduled and setSyncScheduled each hold at most one Timer: a true call arms a task
 * ten seconds out, a false call cancels it, and each task clears its own timer when it runs. The
 * sync task drains pendingShooters, marks matching shooter files as held by the device, and shares
 * the collected folders with that device through SyncManager.
 */
package com.raltatec.ourphotoalbum.sync.service;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceSync {
    AtomicInteger sentCount;
    AtomicInteger receivedCount;
    /**
     * Trip ids whose files the next PendingSyncTask should mark and share; the task copies then
     * clears it, and setSyncScheduled(true) arms nothing while it is empty.
     */
    Set<String> pendingShooters;
    /**
     * Top-level folder names from the engine's listing for this device, minus those starting with
     * zz_; each refresh replaces the whole set, and getPendingCount reports its size.
     */
    Set<String> pendingDevices;
    /**
     * Set true by SyncEventListener.onMessage and false by onClosed.
     */
    AtomicBoolean connected;
    String deviceId;
    /**
     * Registry keyed by device id, read and written only inside the synchronized getInstance, so
     * two callers with the same id get the same object.
     */
    private static final Map<String, DeviceSync> instances = new HashMap<>();
    /**
     * Both timers are non-null only while a task is armed and are guarded by this object's monitor
     * through the two synchronized setters.
     */
    private Timer syncTimer;
    private Timer pendingTimer;

    /**
     * The first request for an id starts a PendingRefreshTask on a plain thread rather than a
     * Timer, so pendingDevices fills without the ten-second delay; later calls return the stored
     * object without refreshing.
     */
    public static synchronized DeviceSync getInstance(String deviceId) {
        DeviceSync instance = instances.get(deviceId);
        if (instance == null) {
            instance = new DeviceSync(deviceId);
            instances.put(deviceId, instance);
            // compute the initial pending set in the background
            (new Thread(instance.new PendingRefreshTask())).start();
        }

        return instance;
    }

    private DeviceSync(String deviceId) {
        this.sentCount = new AtomicInteger(0);
        this.receivedCount = new AtomicInteger(0);
        this.pendingShooters = Collections.synchronizedSet(new HashSet<>());
        this.pendingDevices = Collections.synchronizedSet(new HashSet<>());
        this.connected = new AtomicBoolean(false);
        this.deviceId = deviceId;
    }

    public final int getPendingCount() {
        return this.pendingDevices.size();
    }

    /**
     * A true call arms PendingSyncTask only when no timer is waiting and pendingShooters has
     * entries, so repeated requests inside the ten-second window coalesce into one run.
     */
    final synchronized void setSyncScheduled(boolean scheduled) {
        if (scheduled) {
            if (this.syncTimer == null && !this.pendingShooters.isEmpty()) {
                this.syncTimer = new Timer();
                this.syncTimer.schedule(new PendingSyncTask(), 10000L);
            }
        } else if (this.syncTimer != null) {
            this.syncTimer.cancel();
            this.syncTimer = null;
        }

    }

    /**
     * Coalesces like setSyncScheduled but with no emptiness check, so any true call arms a refresh
     * unless one is already waiting.
     */
    final synchronized void setPendingScheduled(boolean scheduled) {
        if (scheduled) {
            if (this.pendingTimer == null) {
                this.pendingTimer = new Timer();
                this.pendingTimer.schedule(new PendingRefreshTask(), 10000L);
            }
        } else if (this.pendingTimer != null) {
            this.pendingTimer.cancel();
            this.pendingTimer = null;
        }

    }

    final class PendingSyncTask extends TimerTask {
        @Override
        public final void run() {
            // Works from a copy so the shared set can be cleared and refilled while the loop runs;
            // cancelling the timer here lets the next setSyncScheduled(true) arm a fresh run.
            Set<String> folders = new HashSet<>(DeviceSync.this.pendingShooters);
            DeviceSync.this.pendingShooters.clear();
            DeviceSync.this.setSyncScheduled(false);

            for (String path : SyncManager.getInstance().engine.listFiles(DeviceSync.this.deviceId)) {
                // Listed paths have the form folder/relative; a path with no slash has no relative
                // part and is skipped.
                String[] parts = path.split("/", 2);
                if (parts.length < 2) {
                    continue;
                }

                FileDetails details = FileDetails.fromFolderAndPath(parts[0], parts[1]);
                // Shooter files of a pending trip, other than messages files, are recorded as held
                // by this device, and their folder id joins the set so that folder is shared as
                // well.
                if (details.type == FileDetails.FileType.TRIP_SHOOTER && folders.contains(details.tripId) && !details.relativePath.contains("messages")) {
                    SyncFile syncFile = SyncManager.getInstance().fileSync.markInSync(details.tripId, details.shooterMac, details.relativePath, DeviceSync.this.deviceId);
                    if (syncFile != null) {
                        EventBusProvider.getInstance().publish(details.tripId, TripAction.syncStatusChanged);
                    }

                    folders.add(details.folderId);
                } else if (details.type == FileDetails.FileType.SHOOTER || details.type == FileDetails.FileType.TRIP_SETTINGS) {
                    // Shooter and trip-settings folders are added for sharing whatever trips are
                    // pending.
                    folders.add(parts[0]);
                }
            }

            // Shares every collected folder with this device alone.
            SyncManager.getInstance().shareWithPeers(folders, Collections.singleton(DeviceSync.this.deviceId));
            StringBuilder message = new StringBuilder("Pending for: ");
            message.append(DeviceSync.this.deviceId).append(" = ").append(DeviceSync.this.pendingDevices.size());
        }
    }

    final class PendingRefreshTask extends TimerTask {
        @Override
        public final void run() {
            DeviceSync.this.setPendingScheduled(false);
            HashSet<String> folders = new HashSet<>();

            for (String path : SyncManager.getInstance().engine.listFiles(DeviceSync.this.deviceId)) {
                String[] parts = path.split("/", 2);
                // Folders starting with zz_ are kept out of the pending set.
                if (parts.length >= 2 && !parts[0].startsWith("zz_")) {
                    folders.add(parts[0]);
                }
            }

            DeviceSync.this.pendingDevices.clear();
            DeviceSync.this.pendingDevices.addAll(folders);
            StringBuilder message = new StringBuilder("Pending for: ");
            message.append(DeviceSync.this.deviceId).append(" = ").append(DeviceSync.this.pendingDevices.size());
        }
    }
}
