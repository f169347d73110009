/*
 * Click listener that opens the actions dialog for the current photo, reading the activity's
 * imagePath and topic fields at click time, so it uses whatever values they hold then.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenMenuListener implements View.OnClickListener {

    private final FullscreenActivity activity;

    private FullscreenMenuListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FullscreenActivity activity) {
        return new FullscreenMenuListener(activity);
    }

    @Override
    public final void onClick(View view) {
        FullscreenActivity.showActionsDialog(activity, activity.imagePath, activity.topic);
    }
}
