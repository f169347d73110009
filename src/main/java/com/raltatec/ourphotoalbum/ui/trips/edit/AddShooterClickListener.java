/*
 * Click handler for the add-shooter button on the trip details screen. It opens
 * ShooterListActivity and passes the displayed trip's id under the "generated trip id" extra.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.content.Intent;
import android.view.View;

import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;

final class AddShooterClickListener implements View.OnClickListener {

    private final TripDetailsFragment fragment;

    private AddShooterClickListener(TripDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TripDetailsFragment fragment) {
        return new AddShooterClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        // fragment.tripId is read at click time, so the id passed is whatever the fragment holds
        // then, set from the same extra in its onCreate.
        fragment.getActivity().startActivity(new Intent(fragment.getActivity(), ShooterListActivity.class)
                .putExtra("generated trip id", fragment.tripId));
    }
}
