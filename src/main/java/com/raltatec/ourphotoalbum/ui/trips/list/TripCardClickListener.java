/*
 * Passes a clicked card's trip to the adapter's listener.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.view.View;

import com.raltatec.ourphotoalbum.db.model.Trip;

/**
 * Binds one trip card to the adapter's trip-selected listener.
 */
final class TripCardClickListener implements View.OnClickListener {

    private final TripCardAdapter adapter;
    private final Trip trip;

    private TripCardClickListener(TripCardAdapter adapter, Trip trip) {
        this.adapter = adapter;
        this.trip = trip;
    }

    public static View.OnClickListener create(TripCardAdapter adapter, Trip trip) {
        return new TripCardClickListener(adapter, trip);
    }

    @Override public final void onClick(View v) {
        // Reads adapter.listener at click time, so a listener set after binding is used, and it
        // must be non-null by the time of the click.
        adapter.listener.onTripSelected(trip);
    }
}
