/*
 * Dialog button listener that turns on auto-import for one named trip by passing its stored
 * preferences and trip name to AutoImportPrefs.enableAutoImport.
 */
package com.raltatec.ourphotoalbum.ui.autoimport;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class AutoImportEnableListener implements DialogInterface.OnClickListener {
    private final SharedPreferences preferences;
    private final String tripName;

    private AutoImportEnableListener(SharedPreferences s, String tn) {
        this.preferences = s;
        this.tripName = tn;
    }
    public static DialogInterface.OnClickListener create(SharedPreferences s, String tn) {
        return new AutoImportEnableListener(s, tn);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AutoImportPrefs.enableAutoImport(preferences, tripName);
    }
}
