/*
 * Click listener that holds one fullscreen activity and forwards every click to that activity's
 * editor-opening method, ignoring which view was clicked; create is the only way to build one.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenActionListener implements View.OnClickListener {

    private final FullscreenActivity activity;

    private FullscreenActionListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FullscreenActivity activity) {
        return new FullscreenActionListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.openEditor();
    }
}
