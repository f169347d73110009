/*
 * Click handler for the auto-import card's turn-off button. It passes the fragment's shared
 * preferences to AutoImportPrefs.disableAutoImport.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.view.View;

import com.raltatec.ourphotoalbum.ui.autoimport.AutoImportPrefs;

/**
 * Disables Auto Import
 *
 */

final class DisableAutoImportClickListener implements View.OnClickListener {

    private final TripDetailsFragment fragment;

    private DisableAutoImportClickListener(TripDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TripDetailsFragment fragment) {
        return new DisableAutoImportClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        // fragment.prefs is only assigned in onCreateView, so this listener must not be clicked
        // before that runs; updateAutoImportCard attaches it after that point.
        AutoImportPrefs.disableAutoImport(fragment.prefs);
    }
}
