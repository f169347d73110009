/*
 * Watches the public DCIM folder and moves new camera photos into the folder of the trip chosen
 * for auto import. Each file that is closed after writing or moved in is filtered. If it passes,
 * an ImportTask is scheduled three seconds later, or, when there is no import target and the
 * importer is not paused, a notification asks the user to add camera photos to an album.
 * refreshImportTarget loads the target from default shared preferences. CameraActivity pauses the
 * importer and clears the target during its own captures. pendingFiles holds each path from
 * scheduling until its task finishes.
 */
package com.raltatec.ourphotoalbum.camera;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.RecursiveFileObserver;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.grid.OutboundImportActivity;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.trips.AutoImportCleaner;
import com.raltatec.ourphotoalbum.ui.ComponentType;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CameraImporter implements RecursiveFileObserver.FileEventListener {

    /**
     * Resolved once, when the class is loaded.
     */
    private static final File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * Synchronized, because file events add paths while scheduler threads remove them.
     */
    Set<String> pendingFiles;
    boolean paused;
    public RecursiveFileObserver watcher = new RecursiveFileObserver(CameraImporter.dcimDir.getAbsolutePath(), this);
    /**
     * Five core threads, so several delayed imports can run at the same time.
     */
    private ScheduledThreadPoolExecutor scheduler;

    /**
     * tripId and importDir together form the current target; a null importDir means there is no
     * target.
     */
    String tripId = null;
    File importDir = null;

    public CameraImporter() {
        "Using camera path: ".concat(String.valueOf(CameraImporter.dcimDir.getAbsolutePath()));
        scheduler = new ScheduledThreadPoolExecutor(5);
        pendingFiles = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * Refresh the target where camera images can be imported.
     */
    public final void refreshImportTarget() {
        // While paused, the current target is left exactly as it is.
        if (!paused) {
            Application app = AppConfig.app;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
            String importId = defaultSharedPreferences.getString("com.raltatec.pref.auto.import.trip", null);
            // Auto import counts as enabled unless the preference is set to false, and it also
            // needs a stored trip id.
            if (defaultSharedPreferences.getBoolean("com.raltatec.pref.auto.import", true) && importId
                    != null) {
                TripBO contact = new ServiceLocator().getContactRepository().getTrip(importId);
                // The stored trip no longer exists, so the stale setting is cleared; this branch
                // leaves tripId and importDir unchanged.
                if (contact == null) {
                    Log.e( "CAM_IMP", "The trip id mentioned for auto import in shared preferences, does not exist in the database.");
                    Object component = ComponentType.AutoImportManager.component;
                    AutoImportCleaner.clearDeletedTripAutoImport();
                } else {
                    tripId = importId;
                    // The import folder depends on both the trip and this device's id.
                    importDir = TripDirectories.getTripDirectory(importId, DeviceIds.getDeviceId());
                    "Import reset to: ".concat(String.valueOf(tripId)).concat(" in ").concat
                            (String.valueOf(importDir));
                }
            } else {
                // Clearing the target makes new photos raise the notification instead of being
                // imported.
                tripId = null;
                importDir = null;

                "Import reset to: ".concat(String.valueOf((Object) null));
            }
        }
    }

    @Override
    public final void onFileEvent(int event, File file) {
        boolean filterFile = true;
        // Masking with ALL_EVENTS drops flag bits outside the event mask, so a CLOSE_WRITE that
        // carries extra flags still compares equal to CLOSE_WRITE below.
        event = event & FileObserver.ALL_EVENTS;
        "event flags Or'ed: ".concat(String.valueOf(event)).concat(" ").concat(String.valueOf(file.getName()));
        if (event == FileObserver.CLOSE_WRITE || event == FileObserver.MOVED_TO) {
            if (!file.isDirectory() && file.exists() && file.getName().contains(".")) {
                // The path is lowercased so the name checks ignore case. 10240 bytes is 10 KB, and
                // 300000 ms keeps only files modified in the last five minutes.
                String lowerAbsolutePath = file.getAbsolutePath().toLowerCase();
                // Only recent, non-hidden, non-temporary files of at least 10 KB are imported.
                if (!lowerAbsolutePath.contains("/.") && !lowerAbsolutePath.contains("temp") && !lowerAbsolutePath.contains("/screenshot") && file.length() >= 10240
                        && file.lastModified() >= System.currentTimeMillis() - 300000) {
                    filterFile = false;
                }
            }
            if (!filterFile) {
                // add returns false for a path already pending, so a second event for the same
                // file schedules no second task. The folder and trip id are copied, so later
                // target changes do not affect this task.
                if (this.importDir != null && pendingFiles.add(file.getAbsolutePath())) {
                    File oldImportDir = new File(this.importDir.getAbsolutePath());
                    String tripId = this.tripId;
                    scheduler.schedule(ImportTask.create(this, oldImportDir, tripId, file), 3, TimeUnit.SECONDS);
                } else if (this.importDir == null) {
                    // Notification id 103 is reused, so later photos replace the single
                    // notification instead of stacking. The notification opens
                    // OutboundImportActivity with the FROM_CAMERA action.
                    if (!paused) {
                        Intent displayIntent = new Intent(AppConfig.app, OutboundImportActivity
                                .class).setAction(OutboundImportActivity.ImportSource
                                .FROM_CAMERA.name());
                        NotificationCompat.Builder notificationBuilder = AppUtils.buildNotification(AppConfig.app.getString
                        (R.string.add_to_album)).setContentText("Add Camera Photos to Album.").setLargeIcon(BitmapFactory
                                .decodeResource(AppConfig.app.getResources(), R.drawable.ic_launcher))
                                .setContentIntent(PendingIntent.getActivity(AppConfig.app, 103, displayIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                        ((NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(103, notificationBuilder
                                .build());
                    }
                }
            }
        }
    }
}
