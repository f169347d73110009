/*
 * Creates the sample welcome trip and answers whether a trip id is that trip. Creation saves an
 * empty trip and copies bundled asset images into this device's folder of the trip. It fires a
 * new-image event for each copied file on its own thread. It then asks the media scanner to index
 * the files, and FolderScanListener refreshes caches as each scan completes.
 */
package com.raltatec.ourphotoalbum.trips;

import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileUtils;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.ui.trips.edit.NewTripDialogFragment;
import com.google.firebase.crash.FirebaseCrash;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class WelcomeTripManager {
    /**
     * Cached welcome trip id. It starts null and is loaded lazily from preferences by
     * isWelcomeTrip.
     */
    public static String welcomeTripId = null;

    public static String createWelcomeTrip() {
        TripBO tripBO = NewTripDialogFragment.createEmptyTrip();
        tripBO.setName(AppConfig.app.getString(R.string.album_name_welcome));
        // The sender id matches this device, so saveTrip's write condition holds for the new trip.
        new ServiceLocator().getContactRepository().saveTrip(tripBO, DeviceIds.getDeviceId());

        String tripId = tripBO.getId();
        AssetManager assetManager = AppConfig.app.getAssets();
        File rootDir = TripDirectories.getTripDirectory(tripId, DeviceIds.getDeviceId());

        // Each path is stored at the same index as its asset, so an asset that cannot be opened
        // leaves a null slot.
        String welcomeArray[] = new String[5];
        String[] welcomeImages = AppConfig.app.getResources().getStringArray(R.array.assets_welcome_images);
        for (int i = 0, welcomeImagesLength = welcomeImages.length; i < welcomeImagesLength; i++) {
            String asset = welcomeImages[i];
            InputStream in = null;
            try {
                in = assetManager.open(asset);
            } catch (IOException e) {
                // An asset that cannot be opened is logged and reported, then skipped, and the
                // loop moves on.
                Log.e("WELCOME", "Error while opening asset: " + asset, e);
                FirebaseCrash.report(e);
            }
            if (in != null) {
                File dst = new File(rootDir, asset);
                OutputStream out = null;
                try {
                    // The inner finally closes both streams even when the copy fails. closeQuietly
                    // accepts a null stream, which covers a failed open.
                    try {
                        out = FileUtils.openOutputStream2(dst, AppConfig.app);
                        if (out != null) {
                            IOUtils.copy(in, out);
                        }
                    } finally {
                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(out);
                    }
                } catch (IOException e) {
                    Log.e("WELCOME", "Error copying data to: " + dst, e);
                    FirebaseCrash.report(e);
                }
                // The path is recorded and the event fired even when copying failed; only a failed
                // open skips a file.
                welcomeArray[i] = dst.getAbsolutePath();
                Thread fileEventThread = new Thread(FileEventRunnable.create(tripId, dst));
                fileEventThread.start();
            }

        }
        // A single scan request covers all recorded paths after the loop, and the scanner calls
        // the listener once per scanned file.
        MediaScannerConnection.scanFile(AppConfig.app, welcomeArray, null,
                FolderScanListener.create(rootDir, tripId));
        return tripId;
    }

    public static boolean isWelcomeTrip(String tripId) {
        // Preferences are read only while the cache is null. A missing preference keeps the cache
        // null, so it is read again on the next call.
        if (welcomeTripId == null) {
            welcomeTripId = PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                    .getString("com.raltatec.prefs.welcome.tripId", null);
        }
        // A null trip id is never the welcome trip.
        return tripId != null && tripId.equals(welcomeTripId);
    }


}
