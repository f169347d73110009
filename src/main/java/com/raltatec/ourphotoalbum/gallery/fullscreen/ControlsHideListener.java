/*
 * Ends a hide animation of the activity's controls bar: once it finishes, the bar is set to GONE
 * and the listener detaches itself so later animations on that view skip it.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ControlsHideListener extends AnimatorListenerAdapter {
    final FullscreenActivity activity;
    ControlsHideListener(FullscreenActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onAnimationEnd(final Animator animation) {
        activity.controlsView.setVisibility(View.GONE);
        activity.controlsView.animate().setListener(null);
    }
}
