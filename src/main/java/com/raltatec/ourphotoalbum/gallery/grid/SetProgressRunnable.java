/*
 * Sets a fixed progress value on an ImportDialog when run. The value is captured at creation, so
 * each run applies the same number, unlike ImportProgressUpdateRunnable.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

final class SetProgressRunnable implements Runnable {
    private final ImportDialog dialog;
    private final int progress;

    private SetProgressRunnable(ImportDialog dialog, final int progress) {
        this.dialog = dialog;
        this.progress = progress;
    }

    public static Runnable create(ImportDialog dialog, final int progress) {
        return new SetProgressRunnable(dialog, progress);
    }

    @Override
    public void run() {
        dialog.setProgress(progress);
    }
}
