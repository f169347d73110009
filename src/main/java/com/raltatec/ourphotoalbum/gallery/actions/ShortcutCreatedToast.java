/*
 * Runnable that shows a short toast saying an album shortcut was created; ShortcutCreator posts it
 * with runOnUiThread after sending the install broadcast.
 */
package com.raltatec.ourphotoalbum.gallery.actions;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;

final class ShortcutCreatedToast implements Runnable {
    private final FragmentActivity activity;

    ShortcutCreatedToast(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.created_shortcut_toast, Toast.LENGTH_SHORT)
                .show();
    }
}
