/*
 * Click handler for the auto-import turn-on button. It reads the trip that currently holds auto
 * import from the default shared preferences. If a different trip holds it, a dialog naming both
 * trips is shown, and the switch only happens on yes, through AutoImportEnableListener. Otherwise
 * auto import is enabled for this trip at once.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.ui.autoimport.AutoImportEnableListener;
import com.raltatec.ourphotoalbum.ui.autoimport.AutoImportPrefs;

final class EnableAutoImportClickListener implements View.OnClickListener {

    private final TripDetailsFragment fragment;

    private EnableAutoImportClickListener(TripDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TripDetailsFragment fragment) {
        return new EnableAutoImportClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        final Activity activity = fragment.getActivity();
        final String tripId = fragment.tripId;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null value means no trip is set, which goes straight to enabling. So does the case
        // where this trip already holds auto import.
        String autoImportTripId = prefs.getString("com.raltatec.pref.auto.import.trip", null);
        if (autoImportTripId != null && !autoImportTripId.equals(tripId)) {
            ServiceLocator locator = new ServiceLocator();
            TripService tripService = locator.getContactRepository();
            // Both trips are loaded only to put their names into the dialog message, current trip
            // first, new trip second.
            TripBO currentTrip = tripService.getTrip(autoImportTripId);
            TripBO newTrip = tripService.getTrip(tripId);

            // The message is a formatted string resource parsed with Html.fromHtml, so its markup
            // is rendered in the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.label_auto_import)
                    .setMessage(Html.fromHtml(activity.getString(R.string.change_auto_import_alert_msg,
                            currentTrip.getName(), newTrip.getName())))
                    .setPositiveButton(android.R.string.yes, AutoImportEnableListener.create(prefs, tripId))
                    .setNegativeButton(android.R.string.no, null);

            builder.show();
        } else {
            // No dialog is needed here because no other trip would lose auto import.
            AutoImportPrefs.enableAutoImport(prefs, tripId);
        }
    }
}
