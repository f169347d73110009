/*
 * Runs on the UI thread to replace TripListFragment's trips with a freshly fetched list, switch
 * the empty view, and notify the adapter.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.view.View;

import java.util.List;

final class TripsUpdateRunnable implements Runnable {

    private final TripListFragment fragment;

    private final List trips;

    private TripsUpdateRunnable(TripListFragment fragment, List trips) {
        this.fragment = fragment;
        this.trips = trips;
    }

    public static Runnable create(TripListFragment fragment, List trips) {
        return new TripsUpdateRunnable(fragment, trips);
    }

    public final void run() {
        // Cleared and refilled in place because the adapter holds this same list instance.
        fragment.trips.clear();
        fragment.trips.addAll(trips);
        // The empty view is shown only when no trips remain.
        if (fragment.trips.isEmpty()) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
