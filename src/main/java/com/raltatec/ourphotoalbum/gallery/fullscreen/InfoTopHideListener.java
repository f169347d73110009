package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a hide animation of the top info bar: when it finishes the bar is set to GONE and the
 * listener is removed so later animations on that view skip it.
 */
final class InfoTopHideListener extends AnimatorListenerAdapter {
    final FullscreenActivity activity;
    InfoTopHideListener(FullscreenActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onAnimationEnd(final Animator animation) {
        activity.infoTopView.setVisibility(View.GONE);
        activity.infoTopView.animate().setListener(null);
    }
}
