/*
 * Click listener for the trip list's add-album button; it starts TripCreateActivity through the
 * owning fragment, using the fragment's activity as the intent context.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.content.Intent;
import android.view.View;

import com.raltatec.ourphotoalbum.ui.trips.create.TripCreateActivity;

final class AddAlbumClickListener implements View.OnClickListener {

    private final TripListFragment fragment;

    private AddAlbumClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TripListFragment fragment) {
        return new AddAlbumClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), TripCreateActivity.class));
    }
}
