/*
 * Stateless dialog button handler that only dismisses its dialog. It has no fields, so one shared
 * instance serves every caller.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    private static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() { }

    public static DialogInterface.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
