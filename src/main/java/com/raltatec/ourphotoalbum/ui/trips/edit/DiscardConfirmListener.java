/*
 * Positive-button handler of TripEditFragment's discard-changes dialog. It closes the dialog and
 * reports editing as finished without saving.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.content.DialogInterface;

final class DiscardConfirmListener implements DialogInterface.OnClickListener {

    private final TripEditFragment fragment;

    private DiscardConfirmListener(TripEditFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(TripEditFragment fragment) {
        return new DiscardConfirmListener(fragment);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Name and description edits held in the fragment's trip are not saved here; the
        // fragment's listener decides what comes next.
        fragment.listener.onEditFinished();
    }
}
