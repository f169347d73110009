/*
 * Dialog button handler that finishes the given TripDetailsActivity. It holds that activity for as
 * long as the dialog keeps the listener.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.content.DialogInterface;

/**
 * ClickListener used by an alert dialog to finish activity.
 *
 */
final class FinishClickListener implements DialogInterface.OnClickListener {

    private final TripDetailsActivity activity;

    private FinishClickListener(final TripDetailsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(TripDetailsActivity activity) {
        return new FinishClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored, so the effect is the same whichever button this is
        // attached to.
        activity.finish();
    }
}
