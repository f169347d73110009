/*
 * Runnable holding one fullscreen activity that refreshes the activity's sync status when run, so
 * the refresh can be posted or scheduled as a task.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

final class FullscreenRunnable implements Runnable {

    private final FullscreenActivity activity;

    private FullscreenRunnable(FullscreenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(FullscreenActivity activity) {
        return new FullscreenRunnable(activity);
    }

    @Override
    public final void run() {
        activity.updateSyncStatus();
    }
}
