package com.raltatec.ourphotoalbum.gallery.grid;

import android.support.design.widget.Snackbar;

import com.raltatec.ourphotoalbum.gallery.AppResources;

final class TripUpdateRunnable implements Runnable {
    private final TripAlbumFragment fragment;

    private TripUpdateRunnable(TripAlbumFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(TripAlbumFragment fragment) {
        return new TripUpdateRunnable(fragment);
    }

    /**
     * refreshTrip runs first so that updateSyncMessage reads the reloaded trip's shooters.
     */
    @Override
    public final void run() {
        this.fragment.refreshTrip();
        this.fragment.updateSyncMessage();
        Snackbar.a(this.fragment.getActivity().findViewById(android.R.id.content),
                AppResources.GalleryStrings.trip_was_updated_message).b();
    }
}
