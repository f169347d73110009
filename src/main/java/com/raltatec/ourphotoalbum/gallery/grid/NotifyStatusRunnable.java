package com.raltatec.ourphotoalbum.gallery.grid;

/**
 * Defers dialog.showToast with the status string captured at creation. Each run repeats the
 * same call.
 */
final class NotifyStatusRunnable implements Runnable {
    private final ImportDialog dialog;
    private final String status;

    private NotifyStatusRunnable(ImportDialog dialog, final String status) {
        this.dialog = dialog;
        this.status = status;
    }

    public static Runnable create(ImportDialog dialog, final String status) {
        return new NotifyStatusRunnable(dialog, status);
    }

    @Override
    public void run() {
        dialog.showToast(status);
    }
}
