/*
 * Provides one shared dialog click listener that does nothing, for buttons whose only effect is
 * the dialog closing itself.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    private static final NoOpClickListener instance = new NoOpClickListener();

    private NoOpClickListener() {}

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
