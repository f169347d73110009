/*
 * Implements ShareNotifier by writing trip and shooter settings as JSON files with the given Gson
 * and handing them to SyncManager to share with peers. Shooter changes publish the shooter as a
 * sync Device, write its file, schedule send jobs and start peer sync. Trip changes write the trip
 * file, schedule owner-side jobs and run a ShareTask on a new thread. notifyTripUpdated allows the
 * trip's file pattern and shares names directly. The write helpers return null on failure, and
 * trip callers then skip sharing.
 */
package com.raltatec.ourphotoalbum.share;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.mapping.ShooterMapper;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.notifier.ShareNotifier;
import com.raltatec.ourphotoalbum.share.global.SendMeService;
import com.raltatec.ourphotoalbum.share.global.ShooterSendJob;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.raltatec.ourphotoalbum.sync.SyncDispatcher;
import com.raltatec.ourphotoalbum.sync.SyncNotifierHolder;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.photor.sync.SyncLog;
import com.raltatec.photor.sync.model.Device;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes trip and shooter settings files and shares them with the trip's shooters.
 */
public final class TripShareService implements ShareNotifier {
    /**
     * Package-private so ShareTask can call shareWithPeers and syncPeers on it.
     */
    SyncManager syncService;
    private Gson gson;

    public TripShareService(Gson gson) {
        syncService = SyncManager.getInstance();
        this.gson = gson;
    }

    /**
     * Union of both trips' shooters minus the exclusions and the first trip's owner. Example:
     * first trip {A, B} owned by A, second {B, C}, exclusions {C}, gives {B}.
     */
    static Set<String> collectShooters(TripBO oldTrip, TripBO newTrip, String... exclusions) {
        Set<String> users = new HashSet<>();
        if (oldTrip != null) {
            users.addAll(oldTrip.getTripShooters());
        }
        if (newTrip != null) {
            users.addAll(newTrip.getTripShooters());
        }
        for (String mac : exclusions) {
            users.remove(mac);
        }
        users.remove(oldTrip.getOwnerMac());
        return users;
    }

    public static void publishDevice(Shooter shooter) {
        Device device = new Device();
        device.setName(shooter.getDisplayName());
        // Only a syncthingId containing a space is stored as the public key. The username is the
        // last space-separated token cut at "@" and trimmed, so "KEY user@host" gives "user".
        if (shooter.getSyncthingId() != null && shooter.getSyncthingId().contains(" ")) {
            device.setPublicKey(shooter.getSyncthingId());
            String[] split = device.getPublicKey().split(" ");
            String trim = split[split.length - 1].split("@")[0].trim();
            device.setUsername(trim);
        }
        // The device id is the shooter's MAC address.
        device.setId(shooter.getMacAddr());
        SyncManager.getInstance().engine.addDevices(Collections.singletonList(device));
    }

    private File writeShooterFile(Shooter shooter) {
        File shooterFile = FileDetails.forShooter(shooter.getMacAddr()).getFile();
        try {
        String value = gson.toJson(ShooterMapper.toShooterBO(shooter));
            org.apache.commons.io.FileUtils.writeStringToFile(shooterFile, value);
        } catch (JsonIOException | IOException e) {
            // null tells the caller the file was not written.
            shooterFile = null;
            SyncLog.logSevere("SHARE_SERVICE", "Couldn't write settings file");
        }
        return shooterFile;
    }

    private File writeTripFile(TripBO trip) {
        File tripFile = FileDetails.forTripSettings(trip.getId()).getFile();

        try {
            String settingsStr = gson.toJson(trip);
            org.apache.commons.io.FileUtils.writeStringToFile(tripFile, settingsStr);
        }  catch (JsonIOException | IOException e) {
            tripFile = null;
            SyncLog.logSevere("SHARE_SERVICE", "Couldn't write settings file");
        }
        return tripFile;
    }

    /**
     * Publishes the shooter's device and, when a job id is given, writes the
     * shooter settings file and starts sharing it.
     *
     * @param shooter the changed shooter
     * @param prev the previous shooter state, null for a new shooter
     * @param jobId null skips writing and sharing the settings
     */
    @Override
    public void sendShooterMessage(Shooter shooter, Shooter prev, String jobId) {
        publishDevice(shooter);
        if (jobId != null) {
            File shooterFile = writeShooterFile(shooter);
            // This device's own shooter schedules a send-me job, while another shooter with no
            // previous state, meaning a new one, schedules an add-friend job.
            if (DeviceIds.getDeviceId().equals(shooter.getMacAddr())) {
                SendMeService.scheduleSendMe();
            } else {
                if (prev == null) {
                    ShooterSendJob.scheduleAddFriend(shooter.getMacAddr(),
                            ShooterMapper.toShooterBO(shooter));
                }
            }
            // Only this device's own shooter file is rescanned, and only when the write succeeded.
            if (shooter.getMacAddr().equals(DeviceIds.getDeviceId())
                    && shooterFile != null) {
                SyncNotifierHolder.getNotifier();
                SyncDispatcher.scanFile(
                        shooterFile.getAbsolutePath(), null);
            }
            // Peer sync starts whenever jobId is non-null, even if the file write failed.
            SyncManager.getInstance().startPeerSync(shooter.getMacAddr(), false);
        }
    }

    @Override
    public void notifyTripUpdated(TripBO po) {
        // With no extra exclusions this is the trip's shooters minus its owner, and it is used as
        // the shareWithPeers set.
        Set<String> exclusions = collectShooters(po, null);
        // Allows every file whose name starts with the trip id and an underscore.
        syncService.engine.allowPattern(po.getId() + "_**");
        File tripSettings = writeTripFile(po);
        if (tripSettings != null) {
            Set<String> names = new HashSet<>();
            names.add(FileDetails.tripSettingsName(po.getId()));
            for (String mac : po.getTripShooters()) {
                names.add(FileDetails.tripShooterName(po.getId(), mac));
            }
            syncService.shareWithPeers(names, exclusions);
            // The owner schedules a delete job. Any other device drops the settings name and
            // shares only the per-shooter names with the owner.
            if (DeviceIds.getDeviceId().equals(po.getOwnerMac())) {
                TripSendJob.scheduleTripDelete(po.getId());
            } else {
                names.remove(FileDetails.tripSettingsName(po.getId()));
                syncService.shareWithPeers(names, Collections.singleton(po.getOwnerMac()));
            }
        }
    }

    /**
     * Writes the trip settings file and, on a background thread, shares it
     * and the shooter folders with the trip's shooters.
     *
     * @param po the current trip
     * @param prev the previous trip state
     * @param jobId null skips writing and sharing the settings
     * @param exclusions shooters that don't receive the trip settings
     */
    @Override
    public void sendTripMessage(TripBO po, TripBO prev, String jobId, String...exclusions) {
        syncService.hasSyncPattern(po.getId());
        if (jobId != null) {
            File tripSettings = writeTripFile(po);
            if (tripSettings != null) {
                if (DeviceIds.getDeviceId().equals(po.getOwnerMac())) {
                    TripSendJob.scheduleTripUpdate(po);
                }
                // ShareTask takes prev before po, and each call starts its own thread, so tasks
                // for one trip can run concurrently.
                Runnable task = ShareTask.createTask(this, prev, po, exclusions, tripSettings);
                new Thread(task).start();
            }
        }
    }

    @Override
    public void notifyShooters(String trip, List<String> peers) {
        // Delegates directly to SyncManager with the trip and the given peers.
        SyncManager.syncPathToPeers(trip, peers);
    }
}
