/*
 * Runnable that shows a short failure toast for album shortcut creation; ShortcutCreator posts it
 * on the UI thread when loading the icon bitmap throws.
 */
package com.raltatec.ourphotoalbum.gallery.actions;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;

final class ShortcutFailedToast implements Runnable {
    private final FragmentActivity activity;

    ShortcutFailedToast(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.failed_shortcut_create_toast, Toast.LENGTH_SHORT)
                .show();
    }
}
