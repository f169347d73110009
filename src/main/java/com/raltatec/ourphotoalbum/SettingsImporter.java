package com.raltatec.ourphotoalbum;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.ThreadUtil;
import com.raltatec.ourphotoalbum.data.ComponentProvider;

import java.io.File;

/**
 * SettingsImporter
 * 
 * Imports settings on a background thread, retrying on failure.
 * 
 */
public final class SettingsImporter {

	/**
	 * Static and shared by every run. It is reset to 0 only after a successful import.
	 */
	private static int attempts = 0;

	public static void start2() {
		Runnable task = SettingsImportTask.getInstance();
		Thread importThread = new Thread(task);
		// Runs detached, so start2 returns at once.
		importThread.start(); // don't join, leave it running
	}

	/**
	 * Does all the actual work once the storage permission is granted,
	 * retrying every 15 seconds.
	 */
	static void importSettings() {

		boolean completed = false;
		// Loops until the import succeeds or a fifth attempt fails. While permission is missing it
		// waits 15 seconds between checks indefinitely, without counting attempts.
		while (!completed) {

			try {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(
                        AppConfig.app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// Attempts are counted only once permission is granted.
					attempts++;
					new StringBuilder("Starting attempt ").append(attempts).append("/5");
                    File dirs = TripDirectories.getRootDirectory();
					if (!dirs.exists()) {
						dirs.mkdirs();
					}
					// cleanse first
					ComponentProvider.getShooterMaintenance().cleanseShooters();
					ComponentProvider.getTripSettingsMonitor().countSyncedTrips();
					// then import
					ComponentProvider.getShooterMaintenance().importShooters();
					ComponentProvider.getTripSettingsMonitor().importTripSettings();
					completed = true;
					attempts = 0;
				} else {
					// retry after 15 seconds
					completed = false;
				}
			} catch (Exception e) {
				completed = false;
				Log.e("IMPORT_SETTINGS", "Attempt "
						+ attempts + " - Error while importing/cleansing ", e);

				// try again after 15 seconds, up to 5 times
				if (attempts >= 5) {
					completed = true; // we will not try anymore
					Log.e("IMPORT_SETTINGS",
							"Will not attempt again");
				} else {
					Log.w("IMPORT_SETTINGS",
							"Will attempt again");
				}

			}

			if (!completed) {
				ThreadUtil.sleepSeconds(15);
				completed = false;
			}
		}

	}

}
