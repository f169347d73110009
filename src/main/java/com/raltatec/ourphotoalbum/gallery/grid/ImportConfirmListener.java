/*
 * Handles the positive button of the import confirmation. It saves the don't-ask-again choice from
 * the dialog's check box, then starts importing the trip chosen earlier.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.raltatec.ourphotoalbum.db.model.Trip;

final class ImportConfirmListener implements DialogInterface.OnClickListener {
    private final OutboundImportActivity activity;
    private final CheckBox checkBox;
    private final SharedPreferences preferences;
    private final Trip trip;

    private ImportConfirmListener(OutboundImportActivity activity, CheckBox checkBox, SharedPreferences preferences, Trip trip) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.preferences = preferences;
        this.trip = trip;
    }

    public static DialogInterface.OnClickListener create(OutboundImportActivity activity, CheckBox checkBox, SharedPreferences preferences, Trip trip) {
        return new ImportConfirmListener(activity, checkBox, preferences, trip);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unchecked box leaves any stored value as it is; it never resets the preference to
        // false.
        if (checkBox.isChecked()) {
            preferences.edit().putBoolean("IMPORT_DONT_ASK_AGAIN", true).apply();
        }
        // Runs whether or not the box was ticked.
        activity.startImport(trip);
    }
}
