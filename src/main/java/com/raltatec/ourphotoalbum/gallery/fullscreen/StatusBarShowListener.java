package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Starts a show animation of the status-bar overlay: it becomes VISIBLE as the animation begins,
 * so it stays on screen throughout, and the listener then removes itself from that view.
 */
final class StatusBarShowListener extends AnimatorListenerAdapter {
    final FullscreenActivity activity;
    StatusBarShowListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        activity.statusBarOverlay.setVisibility(View.VISIBLE);
        activity.statusBarOverlay.animate().setListener(null);
    }
}
