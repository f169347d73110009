/*
 * Runnable that stores two integers and, when run, passes them unchanged and in the same order to
 * the activity's comment badge update, so that call can be scheduled and run later.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

final class FullscreenDelayedRunnable implements Runnable {

    private final FullscreenActivity activity;
    private final int first;
    private final int second;

    private FullscreenDelayedRunnable(FullscreenActivity activity, int first, int second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    public static Runnable create(FullscreenActivity activity, int first, int second) {
        return new FullscreenDelayedRunnable(activity, first, second);
    }

    @Override
    public final void run() {
        activity.updateCommentBadge(first, second);
    }
}
