/*
 * Copies the dialog's importedCount into its progress bar; it is posted to the UI thread.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

final class ImportProgressUpdateRunnable implements Runnable {
    private final ImportProgressDialog dialog;

    private ImportProgressUpdateRunnable(ImportProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(ImportProgressDialog dialog) {
        return new ImportProgressUpdateRunnable(dialog);
    }

    @Override
    public void run() {
        // The count is read when this runs, not when it was posted, so several queued updates may
        // show the same latest value.
        dialog.setProgress(dialog.importedCount);
    }
}
