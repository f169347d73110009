/*
 * Runnable that asks a photo editor to show its preview when run; it carries only the editor, so
 * it can be posted or scheduled as a task.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

final class PhotoEditorRefreshRunnable implements Runnable {

    private final PhotoEditorActivity activity;

    private PhotoEditorRefreshRunnable(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(PhotoEditorActivity activity) {
        return new PhotoEditorRefreshRunnable(activity);
    }

    @Override
    public final void run() {
        activity.showPreview();
    }
}
