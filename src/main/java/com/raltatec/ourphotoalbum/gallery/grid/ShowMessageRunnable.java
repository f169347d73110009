package com.raltatec.ourphotoalbum.gallery.grid;

/**
 * Passes a message fixed at creation to activity.showMessage when run.
 */
final class ShowMessageRunnable implements Runnable {
    private final OutboundImportActivity activity;
    private final String message;

    private ShowMessageRunnable(OutboundImportActivity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    public static Runnable create(OutboundImportActivity activity, final String message) {
        return new ShowMessageRunnable(activity, message);
    }

    @Override
    public void run() {
        activity.showMessage(message);
    }
}
