/*
 * Dialog listener that captures an array adapter, the hosting activity, a name and a path, then
 * forwards them with the clicked index to the activity's static action handler.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.support.v4.app.FragmentActivity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

final class FullscreenDialogClickListener implements DialogInterface.OnClickListener {

    private final ArrayAdapter adapter;
    private final FragmentActivity fragment;
    private final String name;
    private final String path;

    private FullscreenDialogClickListener(ArrayAdapter adapter, FragmentActivity fragment, String name, String path) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.name = name;
        this.path = path;
    }

    public static DialogInterface.OnClickListener create(ArrayAdapter adapter, FragmentActivity fragment, String name,
            String path) {
        return new FullscreenDialogClickListener(adapter, fragment, name, path);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // For a list dialog, which is the tapped row's position; for a button it is one of the
        // negative BUTTON_ constants, and either kind is passed on unchanged.
        FullscreenActivity.onActionSelected(adapter, fragment, name, path, which);
    }
}
