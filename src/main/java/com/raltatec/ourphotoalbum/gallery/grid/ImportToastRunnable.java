/*
 * Shows a short toast on the dialog's host activity. ImportTaskRunnable posts it to the UI thread
 * with either the summary or the partial-failure text once the import ends.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.widget.Toast;

final class ImportToastRunnable implements Runnable {
    private final ImportProgressDialog dialog;
    private final String message;

    private ImportToastRunnable(ImportProgressDialog dialog, final String message) {
        this.dialog = dialog;
        this.message = message;
    }

    public static Runnable create(ImportProgressDialog dialog, final String message) {
        return new ImportToastRunnable(dialog, message);
    }

    @Override
    public void run() {
        Toast.makeText(dialog.host, message, Toast.LENGTH_SHORT).show();
    }
}
