/*
 * Click listener bound to one fullscreen activity that toggles its comment panel on each click;
 * the clicked view is ignored, and instances come only from create.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenBackListener implements View.OnClickListener {

    private final FullscreenActivity activity;

    private FullscreenBackListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FullscreenActivity activity) {
        return new FullscreenBackListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.toggleComments();
    }
}
