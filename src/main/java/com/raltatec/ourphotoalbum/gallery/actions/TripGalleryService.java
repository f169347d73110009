/*
 * Implements the gallery's CommentStore callbacks by bridging them to the app's services, screens
 * and background jobs. The comment path is the largest. addMessage fills in a message parsed from
 * an item path, appends it as a JSON line to a per-owner text file under this device's trip
 * directory, syncs that file on a new thread, stores it in the message database and schedules it
 * to be sent to the trip. getMessages and getLatestTime read back through the same path parsing.
 * getLatestTime caches a per-path value in the comment notifier's map, and addMessage removes that
 * entry so the next call recomputes it. The other methods mostly start activities, show dialogs or
 * query sync state.
 */
package com.raltatec.ourphotoalbum.gallery.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.camera.CameraActivity;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStore;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.raltatec.ourphotoalbum.sync.service.SyncFileRepository;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.trips.NoOpDialogListener;
import com.raltatec.ourphotoalbum.trips.WelcomeTripManager;
import com.raltatec.ourphotoalbum.commentnotify.CommentNotifier;
import com.raltatec.ourphotoalbum.commentnotify.FileSyncTask;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;
import com.raltatec.ourphotoalbum.ui.trips.edit.NewTripDialogFragment;
import com.raltatec.ourphotoalbum.ui.trips.edit.TripDetailsActivity;
import com.raltatec.ourphotoalbum.ui.trips.edit.TripSyncStatusActivity;
import com.raltatec.ourphotoalbum.ui.trips.list.MoveToAlbumDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class TripGalleryService implements CommentStore {
    /**
     * Returns null without writing anything when the path does not parse into a message header;
     * otherwise it returns the filled message. An IOException from creating or writing the file
     * propagates before the database insert and before the send is scheduled.
     */
    @Override
    public Message addMessage(String text, String path) throws IOException {
        // Dropping the cached value for this path makes the next getLatestTime call recompute it
        // from the database.
        ComponentProvider.getCommentNotifier().lastModifiedByPath.remove(path);
        final Message partialData = CommentNotifier.parseMessage(path);
        Message message = null;
        if (partialData != null) {
            message = partialData;
            message.setActionDate(new Date());
            // The actor is this device, found by its device id.
            message.setActorMac(new ServiceLocator().getImageRepository().findByMac(DeviceIds.getDeviceId()).getMacAddr());
            message.setMessage(text);
            // Messages written by this device are stored as already read.
            message.setRead(true);

            // Writing to local file in "messages" directory
            String entityBaseName = partialData.getEntityName();
            // Replaces the last extension with .txt, or appends one if there is none: "IMG_1.jpg"
            // becomes "IMG_1.txt", "a.b.jpg" becomes "a.b.txt" and "notes" becomes "notes.txt".
            String entityTxtName = entityBaseName.contains(".") ? (entityBaseName.substring(0, entityBaseName.lastIndexOf('.')) + ".txt") : entityBaseName + ".txt";
            String tripId = partialData.getGeneratedTripId();
            String mac = partialData.getEntityOwnerMac();

            // The directory is built from the trip's first shooter directory for this device, then
            // "messages", then the owner's MAC with colons turned into dashes, so "aa:bb" becomes
            // the folder "aa-bb".
            String messageDirName = TripDirectories.getShooterDirectories(tripId, message.getActorMac()).get(0).getAbsolutePath() + File.separator + "messages" + File.separator + mac.replace(':', '-');
            File messageDir = new File(messageDirName);
            if (!messageDir.exists()) {
                messageDir.mkdirs();
            }
            File tripCommentFile = new File(messageDirName, entityTxtName);
            if (!tripCommentFile.exists()) {
                tripCommentFile.createNewFile();
            }

            String encodedTripComment = AppConfig.gson.toJson(message);
            // The writer opens in append mode and each message is written after a newline, so the
            // file keeps earlier comments and holds one JSON message per line. Closing the
            // BufferedWriter flushes it and closes the FileWriter.
            FileWriter tripMessageWriter = new FileWriter(tripCommentFile, true);
            final BufferedWriter bufferedWriter = new BufferedWriter(tripMessageWriter);
            bufferedWriter.write('\n' + encodedTripComment);
            bufferedWriter.close();

            // Sync the comment file on a background thread
            Runnable syncIt = FileSyncTask.create(tripCommentFile);
            // The sync thread starts only after the writer is closed, so it sees the complete new
            // line.
            new Thread(syncIt).start();
            Long messageId = new ServiceLocator().getMessageService().add(message);
            // Share the message with the trip
            MessageBO messageBO = new MessageBO();
            messageBO.setActionDate(message.getActionDate());
            messageBO.setActorMac(message.getActorMac());
            messageBO.setEntityName(message.getEntityName());
            messageBO.setEntityOwnerMac(message.getEntityOwnerMac());
            messageBO.setGeneratedTripId(message.getGeneratedTripId());
            messageBO.setMessage(message.getMessage());
            TripSendJob.scheduleTripMessage(messageBO);
        }
        return message;
    }

    /**
     * Parses the path the same way addMessage does and returns the stored messages that match its
     * trip id, owner MAC and entity name; a path that does not parse gives an immutable empty
     * list.
     */
    @Override
    public List<Message> getMessages(String path) {
        ComponentProvider.getCommentNotifier();
        final Message messageHeader = CommentNotifier.parseMessage(path);
        if (messageHeader != null) {
            return new ServiceLocator().getMessageService().findByEntity(messageHeader.getGeneratedTripId(), messageHeader.getEntityOwnerMac(), messageHeader.getEntityName());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Only reports the activity to analytics.
     */
    @Override
    public void syncNow(Activity activity) {
        Analytics.trackActivity(activity);
    }

    @Override
    public void openTrip(Activity activity, String tripId) {
        final Intent intent = new Intent(activity, ShooterListActivity.class)
                .putExtra("generated trip id", tripId);
        activity.startActivity(intent);
    }

    @Override
    public void openTripItem(Activity activity, String path, String topic) {
        final Intent intent = new Intent(activity, CameraActivity.class)
                .putExtra("topic", topic)
                .putExtra("imageParentPath", path);
        activity.startActivity(intent);
    }

    /**
     * Creates a home-screen shortcut for the trip; a new thread is needed because ShortcutCreator
     * blocks while loading the icon bitmap.
     */
    @Override
    public void showTripFragment(FragmentActivity activity, String tripId) {
        final Runnable shortcutCreator = ShortcutCreator.create(tripId, activity);
        new Thread(shortcutCreator).start();
    }

    /**
     * Shows the move-to-album dialog with its create button enabled and the given observer as its
     * callback.
     */
    @Override
    public void observeMessages(FragmentActivity activity, Observer observer) {
        final MoveToAlbumDialog moveToAlbumDialog = new MoveToAlbumDialog();
        moveToAlbumDialog.mCallback = observer;
        moveToAlbumDialog.mShowCreateButton = true;
        moveToAlbumDialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void showDialogFragment(FragmentManager fragmentManager) {
        final NewTripDialogFragment dialog = new NewTripDialogFragment();
        dialog.show(fragmentManager, "new_trip_dialog");
    }

    /**
     * Marks the message read and writes it back through the message service's list update, wrapped
     * in a one-element list.
     */
    @Override
    public void saveMessage(Message message) {
        message.setRead(true);
        ComponentProvider.getCommentNotifier();
        final List<Message> unread = Collections.singletonList(message);

        new ServiceLocator().getMessageService().update(unread);
    }

    /**
     * Pairs the event's column names with the values by position, up to the shorter of the two.
     * For example, three columns and two values give two entries and leave the third column out,
     * and any extra values are dropped. If put throws, the pairs added so far are still sent.
     */
    @Override
    public void logEvent(CommentStore.AnalyticsEvent event, Object... values) {
        JSONObject nameValues = new JSONObject();
        try {
            String[] colNames = event.columnNames;
            int min = Math.min(values.length, colNames.length);
            for (int i = 0; i < min; i++) {
                nameValues.put(colNames[i], values[i]);
            }
        } catch (JSONException forget) {
            // Rats, quietly fail
        }
        Analytics.trackGalleryEvent(event, nameValues);
    }

    @Override
    public void startTrip(String tripId, Activity from) {
        final Intent intent = new Intent(from, TripDetailsActivity.class)
                .putExtra("generated trip id", tripId);
        from.startActivity(intent);
    }

    @Override
    public Shooter getShooter(String path) {
        return new ServiceLocator().getImageRepository().findByMac(path);
    }

    /**
     * Returns the display names of the shooters listed as out of sync in the file's sync record.
     * The list is empty when the path is not a trip shooter file, the trip is not found or there
     * is no sync record. The record is looked up by the trip id parsed from the path, not by the
     * tripId argument.
     */
    @Override
    public List<String> getItemIds(String tripId, String path) {
        FileDetails details = FileDetails.fromPath(path);
        List<String> result = new ArrayList<>();
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
        if (details.type == FileDetails.FileType.TRIP_SHOOTER && trip != null) {
            final SyncFileRepository syncFileRepository = SyncManager.getInstance().fileSync;
            SyncFile syncFile = syncFileRepository.syncFileDao.findByTripIdOwnerFileName(details.tripId, details.shooterMac, details.relativePath);
            // A missing sync record is treated the same as an empty out-of-sync set.
            Set<String> oosSyncForMac = syncFile == null ? Collections.<String>emptySet() : syncFile.oosSync;
            if (!oosSyncForMac.isEmpty()) {
                ShooterService shooterService = new ServiceLocator().getImageRepository();
                for (String shooterMac : oosSyncForMac) {
                    result.add(shooterService.findByMac(shooterMac).getDisplayName());
                }
            }

        }
        return result;
    }

    @Override
    public void openGallery(String tripId, Activity from) {
        final Intent intent = new Intent(from, TripSyncStatusActivity.class)
                .putExtra("generated trip id", tripId);
        from.startActivity(intent);
    }

    /**
     * Returns whether the trip is the welcome trip. The first time that holds, it also shows an
     * info dialog that cannot be cancelled, whose text depends on the "existing" preference, and
     * records that the alert was shown so later calls skip it.
     */
    @Override
    public boolean isTripOpen(Activity invoker, String tripId) {
        String welcomeId = PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getString("com.raltatec.prefs.welcome.tripId", null);
        boolean isWelcomeTrip = WelcomeTripManager.isWelcomeTrip(tripId);
        if (isWelcomeTrip) {
            final boolean alerted = PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getBoolean("com.raltatec.prefs.welcome.alerted", false);

            if (!alerted) {
                final boolean existing = PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getBoolean("com.raltatec.prefs.welcome.existing", false);

                // Show alert once
                final AlertDialog.Builder statusDialog = new AlertDialog.Builder(invoker);
                statusDialog.setTitle(R.string.welcome_alert_title)
                        .setMessage(existing ? R.string.welcome_alert_message_existing : R.string.welcome_alert_message)
                        .setNeutralButton(android.R.string.ok, NoOpDialogListener.getInstance())
                        .setCancelable(false);
                statusDialog.show();
                // The flag is saved right after show() rather than on dismissal; apply() writes
                // the preference in the background.
                PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putBoolean("com.raltatec.prefs.welcome.alerted", true).apply();
            }
        }
        return isWelcomeTrip;
    }

    /**
     * Rebuilds the sync repository's map of needed counts on every call and returns this path's
     * entry, or 0 when the path has none.
     */
    @Override
    public long countItems(String path) {
        final SyncFileRepository syncFileRepository = SyncManager.getInstance().fileSync;
        final Map<String, Integer> count = syncFileRepository.countNeeded();
        return count.containsKey(path) ? count.get(path) : 0;
    }

    /**
     * Returns the cached value for the path if there is one. Otherwise it computes the value from
     * the message count for the parsed entity, or 0 when the path does not parse, and caches it.
     * Zero is cached too, so later calls skip the database until addMessage removes the entry; a
     * path with 3 stored messages returns 3 on the first call and on every call after it.
     */
    @Override
    public long getLatestTime(String path) {
        final CommentNotifier commentNotifier = ComponentProvider.getCommentNotifier();
        final Map<String, Long> lastModifiedByPath = commentNotifier.lastModifiedByPath;
        Long lastMod = lastModifiedByPath.get(path);
        if (lastMod == null) {
            final Message messageHeader = CommentNotifier.parseMessage(path);
            if (messageHeader != null) {
                lastMod = new ServiceLocator().getMessageService().countByEntity(messageHeader.getGeneratedTripId(), messageHeader.getEntityOwnerMac(), messageHeader.getEntityName());
            } else {
                lastMod = 0L;
            }

            lastModifiedByPath.put(path, lastMod);
        }
        return lastMod;
    }

    /**
     * Schedules an image-edited send only for files in this device's own shooter folder of a trip;
     * every other path is ignored.
     */
    @Override
    public void clearTrip(String path) {
        // Do not clear trips which I do not own
        final FileDetails details = FileDetails.fromPath(path);
        if (FileDetails.FileType.TRIP_SHOOTER == details.type && DeviceIds.getDeviceId().equals(details.shooterMac)) {
            final String filePath = details.relativePath;
            // Do not clear the whole trip, only the first level descendants
            if (filePath.indexOf(File.separatorChar) == -1) {
                TripSendJob.scheduleImageEdited(details.tripId, details.folderId, details.relativePath);
            }
        }
    }
}
