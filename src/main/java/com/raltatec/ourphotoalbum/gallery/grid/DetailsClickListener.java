/*
 * Click listener that opens the fragment's trip through CommentStoreHolder.commentStore.startTrip,
 * reading tripId at click time. TripAlbumFragment.refreshTrip attaches it to the toolbar once,
 * when the custom title is first inflated.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.view.View;

import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;

final class DetailsClickListener implements View.OnClickListener {
    private final TripAlbumFragment fragment;

    private DetailsClickListener(TripAlbumFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TripAlbumFragment fragment) {
        return new DetailsClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        CommentStoreHolder.commentStore.startTrip(this.fragment.tripId, this.fragment.getActivity());
    }
}
