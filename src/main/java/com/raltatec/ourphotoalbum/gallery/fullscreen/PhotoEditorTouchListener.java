/*
 * Touch listener that passes every touch event on its view to the photo editor's preview handler
 * and returns that handler's result, which tells Android whether the event was consumed.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.MotionEvent;
import android.view.View;

final class PhotoEditorTouchListener implements View.OnTouchListener {

    private final PhotoEditorActivity activity;

    private PhotoEditorTouchListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(PhotoEditorActivity activity) {
        return new PhotoEditorTouchListener(activity);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return activity.onPreviewTouch(event);
    }
}
