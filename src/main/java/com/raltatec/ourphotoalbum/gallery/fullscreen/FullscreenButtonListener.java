/*
 * Click listener bound to one fullscreen activity that asks it to send the current comment on each
 * click, whatever view was clicked; instances are built through create.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenButtonListener implements View.OnClickListener {

    private final FullscreenActivity activity;

    private FullscreenButtonListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FullscreenActivity activity) {
        return new FullscreenButtonListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.sendComment();
    }
}
