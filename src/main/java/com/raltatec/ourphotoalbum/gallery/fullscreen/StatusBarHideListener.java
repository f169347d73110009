package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a hide animation of the status-bar overlay: when it finishes the overlay is set to GONE and
 * the listener detaches itself so later animations skip it.
 */
final class StatusBarHideListener extends AnimatorListenerAdapter {
    final FullscreenActivity activity;
    StatusBarHideListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        activity.statusBarOverlay.setVisibility(View.GONE);
        activity.statusBarOverlay.animate().setListener(null);
    }
}
