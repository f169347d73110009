/*
 * Defers ImportDialog.showToast with a message fixed at creation, so the call can be handed to
 * runOnUiThread or a handler and run later.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

final class ShowToastRunnable implements Runnable {
    private final ImportDialog importDialog;
    private final String message;

    private ShowToastRunnable(ImportDialog importDialog, final String message) {
        this.importDialog = importDialog;
        this.message = message;
    }

    public static Runnable create(ImportDialog importDialog, final String message) {
        return new ShowToastRunnable(importDialog, message);
    }

    @Override
    public void run() {
        importDialog.showToast(message);
    }
}
