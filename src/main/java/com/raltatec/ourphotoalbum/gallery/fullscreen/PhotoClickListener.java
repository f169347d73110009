/*
 * Handles a tap on a pager photo as a toggle of the fullscreen activity's bars. An open comment
 * panel is closed first. Otherwise the hasCommentsPanel flag decides whether the bars are hidden
 * or shown, and the tap flips that flag. Hiding and showing both run through view animations and
 * handler tasks on the activity, and each path cancels the other's pending task, so after a quick
 * second tap the earlier task does not run.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.app.ActionBar;
import android.view.View;

final class PhotoClickListener implements View.OnClickListener {

    private final FullscreenPagerAdapter adapter;

    private PhotoClickListener(FullscreenPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(FullscreenPagerAdapter adapter) {
        return new PhotoClickListener(adapter);
    }

    @Override
    public final void onClick(View view) {
        FullscreenActivity activity = adapter.activity;
        if (activity.commentsOpen) {
            activity.toggleComments();
        } else if (activity.hasCommentsPanel) {
            if (activity.hasCommentsPanel) {
                activity.hasCommentsPanel = false;
                ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                // Controls slide down by their own height and the top info bar slides up by its
                // height, both over 200 ms; the status bar overlay starts after a 200 ms delay and
                // takes 100 ms, so it moves only once the other two finish.
                activity.controlsView.animate().translationY((float) activity.controlsView.getHeight())
                        .setDuration(200)
                        .setListener(new ControlsHideListener(activity));
                activity.infoTopView.animate().translationY((float) -activity.infoTopView.getHeight())
                        .setDuration(200L)
                        .setListener(new InfoTopHideListener(activity));
                activity.statusBarOverlay.animate().translationY((float) (-activity.statusBarOverlay.getHeight()))
                        .setStartDelay(200L)
                        .setDuration(100L)
                        .setListener(new StatusBarHideListener(activity));
                // The pending show task is cancelled, and the system UI hide is posted at 200 ms,
                // when the bar animations end.
                activity.handler.removeCallbacks(activity.showControlsRunnable);
                activity.handler.postDelayed(activity.hideSystemUiRunnable, 200L);
            }
        } else if (!activity.hasCommentsPanel) {
            activity.hasCommentsPanel = true;
            // These layout flags let content draw behind the status and navigation bars while the
            // overlay slides back to 0 over 100 ms; the controls then appear through a task posted
            // at 100 ms.
            activity.imageContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            activity.statusBarOverlay.animate().translationY(0.0f)
                    .setStartDelay(0L)
                    .setDuration(100L)
                    .setListener(new StatusBarShowListener(activity));
            activity.handler.removeCallbacks(activity.hideSystemUiRunnable);
            activity.handler.postDelayed(activity.showControlsRunnable, 100L);
        }
    }
}
