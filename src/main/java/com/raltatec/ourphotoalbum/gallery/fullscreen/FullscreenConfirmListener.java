/*
 * Dialog button listener that captures a name, a path and the hosting activity when created, then
 * on a click hands all three to the activity's static delete-from-everyone routine.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.support.v4.app.FragmentActivity;
import android.content.DialogInterface;

final class FullscreenConfirmListener implements DialogInterface.OnClickListener {

    private final String name;
    private final String path;
    private final FragmentActivity fragment;

    private FullscreenConfirmListener(String name, String path, FragmentActivity fragment) {
        this.name = name;
        this.path = path;
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(String name, String path, FragmentActivity fragment) {
        return new FullscreenConfirmListener(name, path, fragment);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so any button this listener is attached to triggers the
        // deletion.
        FullscreenActivity.deleteFromEveryone(name, path, fragment);
    }
}
