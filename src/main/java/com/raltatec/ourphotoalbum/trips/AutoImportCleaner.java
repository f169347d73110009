/*
 * Drops the stored auto-import target when the trip it names can no longer be found, switching
 * auto import off and asking the camera controller to refresh its import target.
 */
package com.raltatec.ourphotoalbum.trips;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;

public final class AutoImportCleaner {
    public static void clearDeletedTripAutoImport() {
        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        // A missing key gives null, so nothing happens when no auto-import trip was ever chosen.
        String autoImportTripId = defaultSharedPreferences.getString("com.raltatec.pref.auto.import.trip", null);
        if (autoImportTripId != null) {
            if (new ServiceLocator().getContactRepository().getTrip(autoImportTripId) == null) {
                defaultSharedPreferences
                        .edit()
                        .remove("com.raltatec.pref.auto.import.trip")
                        .putBoolean("com.raltatec.pref.auto.import", false)
                        .apply();

                // Called only after the edit is applied, so any preference read it makes sees the
                // cleared values.
                ComponentProvider.getCameraController().refreshImportTarget();

                new StringBuilder()
                        .append("Removed auto import setting to deleted trip ").append(autoImportTripId)
                        .append(". No other live trips right now.");
            }
        }
    }
}
