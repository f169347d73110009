/*
 * Turns auto-import on or off in SharedPreferences, using a flag key plus a trip-name key. It then
 * tells the camera controller to re-read its import target and shows a toast.
 */
package com.raltatec.ourphotoalbum.ui.autoimport;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ComponentProvider;

public final class AutoImportPrefs {
    public static void disableAutoImport(SharedPreferences settings) {
        // The trip key is removed, so a later enable must supply a trip name again.
        settings.edit()
                .putBoolean("com.raltatec.pref.auto.import", false)
                .remove("com.raltatec.pref.auto.import.trip")
                .apply();
        // Clear the camera controller's import target.
        ComponentProvider.getCameraController().refreshImportTarget();
        // Alert the user.
        Toast.makeText(AppConfig.app, R.string.auto_import_turned_off, Toast.LENGTH_SHORT).show();
    }

    public static void enableAutoImport(SharedPreferences prefs, String tripName) {
        // apply() updates the in-memory preferences at once, so refreshImportTarget below already
        // sees the new values even though the disk write is deferred.
        prefs.edit()
                .putBoolean("com.raltatec.pref.auto.import", true)
                .putString("com.raltatec.pref.auto.import.trip", tripName)
                .apply();
        // Start the camera controller.
        ComponentProvider.getCameraController().refreshImportTarget();
        // AppConfig.app is used as the context, so the toast can be shown without an activity.
        Toast.makeText(AppConfig.app, R.string.auto_import_turned_on, Toast.LENGTH_SHORT)
                .show();
    }
}
