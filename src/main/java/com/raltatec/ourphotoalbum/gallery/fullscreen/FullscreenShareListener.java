/*
 * Click listener that calls the fullscreen activity's share action for any clicked view; the
 * activity is fixed at creation through the static factory.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class FullscreenShareListener implements View.OnClickListener {

    private final FullscreenActivity activity;

    private FullscreenShareListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FullscreenActivity activity) {
        return new FullscreenShareListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.share();
    }
}
