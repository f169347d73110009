/*
 * Pushes a trip settings change out to peers on a worker thread. When a previous trip version
 * exists, it rescans the written trip file. If the trip gained shooters, it refreshes each
 * shooter's peer address and rescans their shooter file and every file in their trip shooter
 * directories. If shooters were deleted, it shares the settings and per-shooter names with those
 * deleted MACs. Without a previous version it syncs peers with all current shooters, and instances
 * come only from createTask.
 */
package com.raltatec.ourphotoalbum.share;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.sync.SyncDispatcher;
import com.raltatec.ourphotoalbum.sync.SyncNotifierHolder;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.photor.sync.FileListBuilder;
import com.raltatec.photor.sync.SyncLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ShareTask implements Runnable {
    private final File tripFile;
    private final String[] excludedMacs;
    private final TripShareService syncService;
    private final TripBO newTrip;
    private final TripBO oldTrip;

    private ShareTask(TripShareService syncService, TripBO oldTrip, TripBO newTrip,
                      String[] excludedMacs, File tripFile) {
        this.syncService = syncService;
        this.oldTrip = oldTrip;
        this.newTrip = newTrip;
        this.excludedMacs = excludedMacs;
        this.tripFile = tripFile;
    }

    public static Runnable createTask(TripShareService syncService, TripBO oldTrip, TripBO newTrip,
                                      String[] excludedMacs, File tripFile) {
        return new ShareTask(syncService, oldTrip, newTrip, excludedMacs, tripFile);
    }

    @Override
    public void run() {
        TripShareService service = syncService;
        TripBO prev = oldTrip;
        TripBO po = newTrip;
        String[] users = excludedMacs;
        File tripFile = this.tripFile;
        // A missing previous trip, or one whose version is -1 or lower, is treated as a first
        // share and takes the syncPeers branch.
        if (prev != null && prev.getVersion() > -1) {
            // po is passed as collectShooters' first trip and prev as its second, so the set is
            // the union of both shooter lists minus the given MACs and po's owner.
            Set<String> exclusions = TripShareService.collectShooters(po, prev, users);
            // Keeps this device and the owner out of the set handed to scanFile for the trip file.
            exclusions.remove(DeviceIds.getDeviceId());
            exclusions.remove(po.getOwnerMac());
            SyncNotifierHolder.getNotifier();
            SyncDispatcher.scanFile(tripFile.getAbsolutePath(), exclusions);
            // Set difference of shooter lists; example: prev {A, B} and po {A, B, C} give newUsers
            // {C}.
            Set<String> newUsers = new HashSet<>(po.getTripShooters());
            newUsers.removeAll(prev.getTripShooters());
            if (!newUsers.isEmpty()) {
                SyncLog.logInfo("SHARE_SERVICE", "Notifying new users: " + newUsers.toString());
                // Loops over every current shooter, not only the new ones, but the per-file scans
                // below pass only newUsers.
                for (String user : po.getTripShooters()) {
                    SyncManager.getInstance().peerAddresses.refresh(user);
                    File shooterFile = FileDetails.forShooter(user).getFile();
                    SyncNotifierHolder.getNotifier();
                    // The shooter's own settings file is scanned with the full current shooter
                    // list.
                    SyncDispatcher.scanFile(shooterFile.getAbsolutePath(), po.getTripShooters());
                    List<File> shooterDirs = TripDirectories.getShooterDirectories(po.getId(), user);
                    for (File dirFile : shooterDirs) {
                        List<String> files = new ArrayList<>();
                        // The builder fills files through its constructor; entries are resolved
                        // against dirFile below.
                        new FileListBuilder(dirFile, files);
                        for (String file : files) {
                            File f = new File(dirFile, file);
                            SyncNotifierHolder.getNotifier();
                            SyncDispatcher.scanFile(f.getAbsolutePath(), newUsers);
                        }
                    }
                }
            }
            // Runs only when the trip lists at least one deleted shooter.
            if (po.getDeletedShooterMacs() != null && !po.getDeletedShooterMacs().isEmpty()) {
                Set<String> names = new HashSet<>();
                names.add(FileDetails.tripSettingsName(po.getId()));
                for (String mac : po.getTripShooters()) {
                    names.add(FileDetails.tripShooterName(po.getId(), mac));
                }
                for (String deletedMac : po.getDeletedShooterMacs()) {
                    names.add(FileDetails.tripShooterName(po.getId(), deletedMac));
                }
                // Names cover the trip settings plus the per-shooter names of current and deleted
                // shooters, shared with the deleted MACs.
                service.syncService.shareWithPeers(names, po.getDeletedShooterMacs());
            }
        } else {
            service.syncService.syncPeers(po.getTripShooters());
        }
    }
}
