/*
 * Shared dialog button listener whose click handler does nothing, so a button can simply close its
 * dialog; the single instance holds no state, so any dialog can use it.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    private static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    private NoOpDialogClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
