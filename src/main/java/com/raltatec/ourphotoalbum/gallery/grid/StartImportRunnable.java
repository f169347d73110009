/*
 * Bundles an activity, a trip and a progress dialog so that importPhotos can be run later from a
 * thread or handler. Each run repeats the same call with the same arguments.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.ProgressDialog;

import com.raltatec.ourphotoalbum.db.model.Trip;

final class StartImportRunnable implements Runnable {
    private final OutboundImportActivity activity;
    private final Trip trip;
    private final ProgressDialog dialog;

    private StartImportRunnable(OutboundImportActivity activity, Trip trip, ProgressDialog dialog) {
        this.activity = activity;
        this.trip = trip;
        this.dialog = dialog;
    }

    public static Runnable create(OutboundImportActivity activity, Trip trip, ProgressDialog dialog) {
        return new StartImportRunnable(activity, trip, dialog);
    }

    @Override
    public void run() {
        activity.importPhotos(trip, dialog);
    }
}
