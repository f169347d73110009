/*
 * Click handler that TripListAdapter creates for each trip row. It keeps that row's trip and
 * passes it to the adapter's openTrip, so an adapter that overrides openTrip, as MoveToAlbumDialog
 * does, receives the click.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.view.View;

import com.raltatec.ourphotoalbum.db.model.Trip;

final class TripClickListener implements View.OnClickListener {

    private final TripListAdapter adapter;
    private final Trip trip;

    private TripClickListener(TripListAdapter adapter, Trip trip) {
        this.adapter = adapter;
        this.trip = trip;
    }

    public static View.OnClickListener create(TripListAdapter adapter, Trip trip) {
        return new TripClickListener(adapter, trip);
    }

    @Override public final void onClick(View v) {
        adapter.openTrip(trip);
    }
}
