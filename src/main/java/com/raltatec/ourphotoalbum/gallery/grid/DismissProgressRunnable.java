package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.ProgressDialog;

import com.raltatec.ourphotoalbum.AppUtils;

/**
 * Dismisses this exact dialog safely. Wrapped as a Runnable so the dismissal can be
 * posted from another thread.
 */
final class DismissProgressRunnable implements Runnable {
    private final OutboundImportActivity activity;
    private final ProgressDialog dialog;

    private DismissProgressRunnable(OutboundImportActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static Runnable create(OutboundImportActivity activity, ProgressDialog dialog) {
        return new DismissProgressRunnable(activity, dialog);
    }

    @Override
    public void run() {
        AppUtils.dismissDialogSafely(dialog);
    }
}
