/*
 * Click handler for the trip details edit button. It forwards the click to the fragment's
 * TripChangeCallback.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.view.View;

final class EditClickListener implements View.OnClickListener {

    private final TripDetailsFragment fragment;

    private EditClickListener(TripDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(TripDetailsFragment fragment) {
        return new EditClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        // callback is assigned outside this fragment and must be non-null before the button is
        // clicked.
        fragment.callback.onTripEdited();
    }
}
