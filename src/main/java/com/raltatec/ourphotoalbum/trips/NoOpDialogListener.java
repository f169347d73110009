package com.raltatec.ourphotoalbum.trips;

import android.content.DialogInterface;

/**
 * An OnClickListener that has no-op when a dialog button is clicked.
 * </p>
 *
 * Use this in case we only want to dismiss the dialog but not perform any action when
 * any button is clicked.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance serves every dialog. The private constructor prevents
     * more.
     */
    private static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    private NoOpDialogListener() { }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // NO-OP
    }
}
