package com.raltatec.ourphotoalbum.gallery.grid;

import android.widget.Toast;

/**
 * Shows a message fixed at creation as a toast on the activity when run.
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
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
