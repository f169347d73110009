/*
 * Click listener that calls the fullscreen activity's delete-with-undo routine on every click; the
 * view argument is unused, and the private constructor forces callers to use create.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {

    private final FullscreenActivity activity;

    private FullscreenClickListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FullscreenActivity activity) {
        return new FullscreenClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.deleteWithUndo();
    }
}
