/*
 * Runnable posted to the UI thread on a tripUpdate event. It re-reads the trip and redraws the
 * header through refreshTrip, refreshes the sync line, and then shows a long Snackbar on the
 * activity's content view.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.support.design.widget.Snackbar;

import com.raltatec.ourphotoalbum.gallery.R;

final class TripUpdateRunnable implements Runnable {
    private final TripAlbumFragment fragment;

    private TripUpdateRunnable(TripAlbumFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(TripAlbumFragment fragment) {
        return new TripUpdateRunnable(fragment);
    }

    @Override
    public final void run() {
        this.fragment.refreshTrip();
        this.fragment.updateSyncMessage();
        Snackbar.make(this.fragment.getActivity().findViewById(android.R.id.content),
                R.string.trip_was_updated_message, Snackbar.LENGTH_LONG).show();
    }
}
