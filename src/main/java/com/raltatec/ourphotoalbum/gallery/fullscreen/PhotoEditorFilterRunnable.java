/*
 * Runnable that binds one filter value to a photo editor and applies that filter when run, so each
 * filter choice can be queued as its own task, with the filter fixed at creation.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

final class PhotoEditorFilterRunnable implements Runnable {

    private final PhotoEditorActivity activity;
    private final FilterEnum filter;

    private PhotoEditorFilterRunnable(PhotoEditorActivity activity, FilterEnum filter) {
        this.activity = activity;
        this.filter = filter;
    }

    public static Runnable create(PhotoEditorActivity activity, FilterEnum filter) {
        return new PhotoEditorFilterRunnable(activity, filter);
    }

    @Override
    public final void run() {
        activity.applyFilter(filter);
    }
}
