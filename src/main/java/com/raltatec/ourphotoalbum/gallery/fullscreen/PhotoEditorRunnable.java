/*
 * Runnable that makes a photo editor load its bitmaps when run, so the load can be run as a
 * separate task.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

final class PhotoEditorRunnable implements Runnable {

    private final PhotoEditorActivity activity;

    private PhotoEditorRunnable(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(PhotoEditorActivity activity) {
        return new PhotoEditorRunnable(activity);
    }

    @Override
    public final void run() {
        activity.loadBitmaps();
    }
}
