/*
 * Focus listener that reports every gain and loss of focus on its view to the fullscreen
 * activity's comment-focus handler; only the boolean is passed on, not the view itself.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenFocusListener implements View.OnFocusChangeListener {

    private final FullscreenActivity activity;

    private FullscreenFocusListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create(FullscreenActivity activity) {
        return new FullscreenFocusListener(activity);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        activity.onCommentFocusChanged(hasFocus);
    }
}
