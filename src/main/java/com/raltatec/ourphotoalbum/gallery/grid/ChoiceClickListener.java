/*
 * Turns a tap in a list dialog into an import confirmation. The dialog passes the tapped row index
 * as which, and the listener hands the matching adapter row to confirmImport.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.raltatec.ourphotoalbum.db.model.Trip;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    private final OutboundImportActivity activity;
    private final ArrayAdapter adapter;

    private ChoiceClickListener(OutboundImportActivity activity, ArrayAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public static DialogInterface.OnClickListener create(OutboundImportActivity activity, ArrayAdapter adapter) {
        return new ChoiceClickListener(activity, adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter must hold Trip objects, because the item is cast without a check, and it
        // must be the adapter that fills this dialog's list.
        activity.confirmImport((Trip) adapter.getItem(which));
    }
}
