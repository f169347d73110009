package com.raltatec.ourphotoalbum.gallery.grid;

import android.view.View;

import com.raltatec.ourphotoalbum.db.model.Trip;

/**
 * Binds one trip to a click. Each trip row needs its own instance, since the trip is fixed at
 * creation and passed to onImportClicked.
 */
final class TripClickListener implements View.OnClickListener {
    private final OutboundImportActivity activity;
    private final Trip trip;

    private TripClickListener(OutboundImportActivity activity, Trip trip) {
        this.activity = activity;
        this.trip = trip;
    }

    public static View.OnClickListener create(OutboundImportActivity activity, Trip trip) {
        return new TripClickListener(activity, trip);
    }

    @Override
    public void onClick(View v) {
        activity.onImportClicked(trip);
    }
}
