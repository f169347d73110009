/*
 * Receives callbacks from the sync service and turns them into app state: connection flags in
 * DeviceSync, progress and outcome text in DeviceCompletion objects published on the event bus,
 * sync records through SyncManager, and a file observer per folder. onFileReceived does most of
 * the work: it waits for a received file to have content, then routes it by FileDetails type.
 * Shooter photos and messages files are moved into the trip's directories, while shooter and
 * trip-settings JSON is parsed and handed to the stores. A new photo also updates the recent-file
 * list, the media scanner, the trip's unseen set and a per-trip notification. syncStartTimes is
 * written by onSyncRequest and cleared by onPortEvent.
 */
package com.raltatec.ourphotoalbum.sync.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.FileObserver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.android.utils.ThreadUtil;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.Messages;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager.ShareMessage;
import com.raltatec.ourphotoalbum.share.ShareManager.ShareState;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.raltatec.ourphotoalbum.sync.BitmapLoader;
import com.raltatec.ourphotoalbum.sync.RecentFiles;
import com.raltatec.ourphotoalbum.sync.SyncDispatcher;
import com.raltatec.ourphotoalbum.sync.SyncNotifierHolder;
import com.raltatec.ourphotoalbum.commentnotify.CommentNotifier;
import com.raltatec.ourphotoalbum.wifid.DeviceDiscovery;
import com.raltatec.photor.sync.FileChangeTracker;
import com.raltatec.photor.sync.SyncService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public final class SyncEventListener implements SyncService.SyncListener {
    /**
     * Device id to the time the first progress callback of the current transfer arrived;
     * onPortEvent removes the entry so the next transfer starts a new time.
     */
    private Map<String, Long> syncStartTimes;
    /**
     * Folder path to its observer; holding a reference keeps the observer from being garbage
     * collected, which would stop its events, and a later event for the same folder replaces the
     * stored entry.
     */
    private final Map<String, FileObserver> fileObservers;
    private final Gson gson;

    public SyncEventListener(Gson gson) {
        this.syncStartTimes = new HashMap<>();
        this.fileObservers = new HashMap<>();
        this.gson = gson;
    }

    // true if target resolves to base itself or a location beneath it
    private static boolean isWithinDirectory(File base, File target) {
        try {
            // Canonical paths resolve .. segments and symlinks, and the separator suffix stops a
            // sibling such as /a/bc from matching base /a/b; an IOException counts as outside.
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the file cannot be read or parsed, or when both attempts give null, as
     * Gson does for empty content; the one-second retry gives a file still being written a second
     * chance.
     */
    private <T> T readJson(File file, Class<T> type) {
        T result = null;

        try {
            result = this.gson.fromJson(org.apache.commons.io.FileUtils.readFileToString(file), type);
            if (result == null) {
                // retry once after a short pause
                ThreadUtil.sleepSeconds(1);
                result = this.gson.fromJson(org.apache.commons.io.FileUtils.readFileToString(file), type);
            }
        } catch (IOException | JsonParseException e) {
            Log.e("SYNC_EVENT", "Error reading trip file: " + file.getAbsolutePath(), e);
        }

        return result;
    }

    @Override
    public final void onMessage(String deviceId) {
        StringBuilder message = new StringBuilder();
        message.append(deviceId).append(" just connected with me");
        // getInstance creates the device's DeviceSync and starts its refresh on first contact.
        DeviceSync.getInstance(deviceId).connected.set(true);
    }

    @Override
    public final void onFileEvent(final String folderPath, final FileChangeTracker tracker) {
        // Watches MODIFY events only; each modified file is passed to the tracker, and a result of
        // 1 sends the relative path to Analytics.trackLogNotFound.
        FileObserver observer = new FileObserver(folderPath, FileObserver.MODIFY) {
            @Override
            public final void onEvent(int event, String path) {
                if ((event & FileObserver.MODIFY) == FileObserver.MODIFY && tracker.processFileUpdates(new File(folderPath + "/" + path)) == 1) {
                    Analytics.trackLogNotFound(path);
                }
            }
        };
        this.fileObservers.put(folderPath, observer);
        observer.startWatching();
    }

    @Override
    public final void onPeerEvent(String path, String deviceId) {
        // Expects path to have the form folder/relative; with no slash, parts[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = path.split("/", 2);
        FileDetails details = FileDetails.fromFolderAndPath(parts[0], parts[1]);
        // Records the file as held by the peer, and when the returned record still has need set,
        // records it again against this device's own id.
        SyncFile syncFile = SyncManager.getInstance().syncShooterFile(deviceId, details);
        if (syncFile != null && syncFile.need) {
            SyncManager.getInstance().syncShooterFile(DeviceIds.getDeviceId(), details);
        }

        StringBuilder message = new StringBuilder("Just shared the file: ");
        message.append(path).append(" with: ").append(deviceId);
    }

    @Override
    public final void onPortEvent(String deviceId, String address, int result) {
        // The transfer has ended, so the next progress callback starts a new timing.
        this.syncStartTimes.remove(deviceId);
        DeviceCompletion completion = ComponentProvider.getTracker().completions.get(deviceId);
        if (completion != null) {
            // Stage.FIRST means success, Stage.THIRD unreachable, and any other result a failure.
            if (result == SyncService.SyncListener.Stage.FIRST) {
                completion.syncStatus = "In Sync";
            } else if (result == SyncService.SyncListener.Stage.THIRD) {
                completion.syncStatus = "Device Unreachable";
            } else {
                completion.syncStatus = "Sync Failed";
            }

            // Resets the progress view: the last file details move into shooterDir, and name and
            // tripDir are cleared before the completion is published on its mac channel.
            completion.connected = false;
            completion.name = null;
            completion.shooterDir = completion.tripDir;
            completion.tripDir = null;
            EventBusProvider.getInstance().publish(completion.mac, new ShareMessage(ShareState.STATE_CANCELLED, completion));
        }

        if (result == SyncService.SyncListener.Stage.FIRST) {
            StringBuilder message = new StringBuilder("Sync with deviceId: ");
            message.append(deviceId).append(" was successful");
            // On success the device is dropped from DeviceDiscovery's forced devices.
            DeviceDiscovery.removeForcedDevice(deviceId);
        } else {
            String alternateIp = null;
            // Only the unreachable case asks peerAddresses for another address; a non-null answer
            // starts a pull from that address, so one bad address does not end the attempt.
            if (result == SyncService.SyncListener.Stage.THIRD) {
                alternateIp = SyncManager.getInstance().peerAddresses.reportUnreachable(deviceId, address);
            }

            if (alternateIp != null) {
                Log.e("SYNC_EVENT", "Sync with deviceId: " + deviceId + " was unsuccessful, retrying on: " + alternateIp);
                SyncManager.getInstance().engine.pull(deviceId, alternateIp);
            } else {
                Log.e("SYNC_EVENT", "Sync with deviceId: " + deviceId + " was unsuccessful");
            }
        }

    }

    @Override
    public final void onSyncRequest(String deviceId, String filePath, String filePercent, String rate, String overallPercent) {
        // Only the first progress callback of a transfer sets the start time, because onPortEvent
        // removes it at the end.
        if (this.syncStartTimes.get(deviceId) == null) {
            this.syncStartTimes.put(deviceId, System.currentTimeMillis());
        }

        DeviceCompletion completion = ComponentProvider.getTracker().completions.get(deviceId);
        // Progress is shown only for paths containing a separator; when the file changes, the
        // previous details shift to shooterDir and the new path is parsed, otherwise shooterDir is
        // set to the current details.
        if (completion != null && filePath != null && filePath.contains(File.separator)) {
            if (!Objects.equals(completion.name, filePath)) {
                completion.shooterDir = completion.tripDir;
                completion.name = filePath;
                completion.tripDir = FileDetails.fromFolderAndPath(filePath.split("/")[0], filePath.split("/", 2)[1]);
            } else {
                completion.shooterDir = completion.tripDir;
            }

            completion.filePercent = filePercent;
            completion.rate = rate;
            completion.syncStatus = "Synchronising.. " + overallPercent + "%";
            completion.connected = true;
            // Published with STATE_CANCELLED, the same state that onPortEvent uses at the end of a
            // transfer.
            EventBusProvider.getInstance().publish(completion.mac, new ShareMessage(ShareState.STATE_CANCELLED, completion));
        }

        StringBuilder message = new StringBuilder("Downloaded: ");
        message.append(filePercent).append("% of ").append(filePath).append(" from ").append(deviceId).append(" at ").append(rate).append(" and overall ").append(overallPercent).append("%");
    }

    @Override
    public final boolean onFileReceived(String deviceId, File file, String folderId, String relativePath) {
        // wait up to three times for the file to have content
        int attempts = 3;
        boolean updated;
        // After each failed check the loop sleeps one second, so a file that stays missing or
        // empty costs three checks and about three seconds before it is deleted and false is
        // returned.
        do {
            updated = file.exists() && file.length() > 0L;
            if (!updated) {
                ThreadUtil.sleepSeconds(1);
            }
        } while (--attempts > 0 && !updated);

        if (!updated) {
            Log.e("SYNC_EVENT", "File not updated, deleting: " + file.getAbsolutePath());
            Analytics.trackFileNotUpdated(file.getAbsolutePath());
            file.delete();
            return false;
        }

        StringBuilder received = new StringBuilder("Received file: ");
        received.append(folderId).append(" >> ").append(relativePath);
        FileDetails details = FileDetails.fromFolderAndPath(folderId, relativePath);
        switch (details.type) {
            case TRIP_SHOOTER: {
                // Files whose shooter is this device are rejected with false.
                if (DeviceIds.getDeviceId().equals(details.shooterMac)) {
                    Log.e("SYNC_EVENT", "Someone shared photo clicked by me with me. Bug");
                    return false;
                }

                File targetDir;
                // Messages files go to the shooter's first directory, and all other files to the
                // trip directory for that shooter.
                if (relativePath.contains("messages")) {
                    targetDir = TripDirectories.getShooterDirectories(details.tripId, details.shooterMac).get(0);
                } else {
                    targetDir = TripDirectories.getTripDirectory(details.tripId, details.shooterMac);
                }
                // For a nested relativePath the target is the parent of targetDir/relativePath and
                // must stay under the base; for example ../../x.jpg resolves outside, so the
                // received file is deleted.
                if (relativePath.contains(File.separator)) {
                    File baseDir = targetDir;
                    targetDir = (new File(targetDir, relativePath)).getParentFile();
                    if (targetDir == null || !isWithinDirectory(baseDir, targetDir)) {
                        Log.e("SYNC_EVENT", "Received file outside of its trip directory: " + folderId + " >> " + relativePath);
                        file.delete();
                        return false;
                    }
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                }

                // With SD card preferred below Android N, the file is moved by PhotoFiles.
                if (SdCardManager.getInstance().isPreferred() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !relativePath.contains("messages")) {
                    PhotoFiles.moveFile(file, new File(targetDir, file.getName()));
                } else {
                    SyncManager.getInstance().engine.moveTo(file, targetDir.getAbsolutePath());
                }

                // Built from the received file's own name, not from the last segment of
                // relativePath.
                String targetPath = targetDir.getAbsolutePath() + "/" + file.getName();
                // Messages files are imported and their new comments notified, then false is
                // returned whether or not the import succeeded.
                if (targetPath.indexOf("messages") > 0) {
                    CommentNotifier notifier = ComponentProvider.getCommentNotifier();
                    if (targetPath.contains("messages")) {
                        try {
                            File messagesFile = new File(targetPath);
                            StringBuilder handling = new StringBuilder("Handling an updated messages file ");
                            handling.append(messagesFile);
                            notifier.notifyNewComments(CommentNotifier.importMessages(messagesFile, false).values());
                            return false;
                        } catch (IOException | JsonParseException e) {
                            Log.e("MSG_MAN", "Error while handling new messages of " + details + ", " + targetPath, e);
                        }
                    }

                    return false;
                }

                // The photo steps below run only for a trip known locally, but the sync record
                // below is updated either way.
                TripBO trip = (new ServiceLocator()).getContactRepository().getTrip(details.tripId);
                if (trip != null) {
                    File photoFile = new File(targetPath);
                    RecentFiles recentFiles = RecentFiles.getInstance();
                    String photoPath = photoFile.getAbsolutePath();
                    // remember the file and drop entries older than one hour
                    synchronized (recentFiles.entries) {
                        recentFiles.entries.put(System.currentTimeMillis(), photoPath);
                        // headMap holds keys below now minus 3600000 ms, so clearing it drops
                        // everything older than an hour; two files received in the same
                        // millisecond share a key, and the later one replaces the earlier.
                        recentFiles.entries.headMap(System.currentTimeMillis() - 3600000L).clear();
                        recentFiles.save();
                    }

                    StringBuilder scanned = new StringBuilder("Notified media scanner about ");
                    scanned.append(photoFile.toString());
                    PhotoFiles.scanAndIndex(AppConfig.app, photoFile.getAbsolutePath());
                    Analytics.trackImageReceived(photoFile.getParentFile().getName());
                    ImageEvent imageEvent = ImageEvent.newImage(targetPath);
                    imageEvent.channel = EventConstants.EventChannel.sync_event;
                    EventBusProvider.getInstance().publish(details.tripId, imageEvent);
                    TripSendJob.scheduleImageShared(details.tripId, folderId, photoFile.getName());
                    // A notification is raised only when the published event's flag is still false
                    // and the file was modified within the last two minutes (120000 ms).
                    if (!imageEvent.flag && System.currentTimeMillis() - photoFile.lastModified() < 120000L) {
                        UnseenTracker unseenTracker = UnseenTracker.getInstance();
                        String tripId = details.tripId;
                        String unseenPath = photoFile.getAbsolutePath();
                        HashSet<String> unseen = unseenTracker.loadUnseen(tripId);
                        // The set is saved only when the path is new to the trip's unseen set.
                        if (unseen.add(unseenPath)) {
                            unseenTracker.saveUnseen(unseen, tripId);
                        }

                        // The action includes the trip id so each trip gets its own PendingIntent. Tag tripId with
                        // id 102 keeps one notification per trip, replaced by each new photo.
                        PendingIntent pendingIntent = TaskStackBuilder.create(AppConfig.app).addNextIntentWithParentStack((new Intent(AppConfig.app, AlbumGridActivity.class)).putExtra("generated trip id", details.tripId).setAction(AlbumGridActivity.class.getName() + "." + details.tripId)).getPendingIntent(102, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Reloaded after saving so the text counts this photo.
                        int unseenCount = UnseenTracker.getInstance().loadUnseen(details.tripId).size();
                        String text = trip.getName() + " has " + unseenCount + " new photos";
                        Bitmap bitmap = BitmapLoader.loadBitmap(AppConfig.app, photoFile);
                        NotificationCompat.Builder builder = AppUtils.buildNotification(trip.getName() + " - New Photo").setContentText(text).setContentIntent(pendingIntent);
                        if (bitmap != null) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(text).bigPicture(bitmap));
                        }

                        ((NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(details.tripId, 102, builder.build());
                    }
                }

                // Records the photo as held by this device; the path and any devices still out of
                // sync are passed to SyncDispatcher.scanFile.
                SyncFile syncFile = SyncManager.getInstance().syncShooterFile(DeviceIds.getDeviceId(), details);
                if (syncFile != null && !syncFile.oosSync.isEmpty()) {
                    SyncNotifierHolder.getNotifier();
                    SyncDispatcher.scanFile(targetPath, syncFile.oosSync);
                }

                // This is the only branch that returns true; every other outcome, including
                // handled JSON and messages files, returns false.
                return true;
            }
            case SHOOTER: {
                if (DeviceIds.getDeviceId().equals(details.shooterMac)) {
                    Log.e("SYNC_EVENT", "Someone shared by data with me. Bug");
                    return false;
                }

                // Parsed shooter data updates the store under the file's shooter mac, then the
                // file and its folder are deleted; deleting the folder succeeds only if it is
                // empty, and on a parse failure the file is kept.
                ShooterBO shooter = this.readJson(file, ShooterBO.class);
                if (shooter != null) {
                    Messages.shooterStore.updateShooter(details.shooterMac, shooter);
                    file.delete();
                    file.getParentFile().delete();
                    return false;
                }
                break;
            }
            case TRIP_SETTINGS: {
                // Parsed trip settings go to the trip store, then the file and, if empty, its
                // folder are deleted; on a parse failure the file is kept.
                TripBO trip = this.readJson(file, TripBO.class);
                if (trip != null) {
                    Messages.tripStore.onTrip(trip);
                    file.delete();
                    file.getParentFile().delete();
                    return false;
                }
                break;
            }
            default: {
                Log.e("SYNC_EVENT", "Unhandled type of file synced: " + file);
                break;
            }
        }

        return false;
    }

    @Override
    public final void onError(String deviceId) {
        StringBuilder message = new StringBuilder();
        message.append(deviceId).append(" received all my files");
        // Arms this device's delayed sync task, which setSyncScheduled skips while pendingShooters
        // is empty.
        DeviceSync.getInstance(deviceId).setSyncScheduled(true);
    }

    @Override
    public final void onDeviceEvent(String path, String deviceId) {
        // Only the leading folder of path is parsed, with no relative path.
        FileDetails details = FileDetails.fromFolderAndPath(path.split("/", 2)[0], null);
        SyncManager.getInstance().recordSharedFile(deviceId, details);
        StringBuilder message = new StringBuilder("Just shared the folder: ");
        message.append(path).append(" with: ").append(deviceId);
    }

    @Override
    public final void onClosed(String deviceId) {
        StringBuilder message = new StringBuilder();
        message.append(deviceId).append(" disconnected from me");
        // As with onMessage, a first contact through this callback still creates the DeviceSync
        // and starts its refresh.
        DeviceSync.getInstance(deviceId).connected.set(false);
    }
}
