/*
 * Dialog button listener that tells the photo editor to save its image on any click; the clicked
 * button index is ignored, so every button it is set on triggers a save.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.DialogInterface;

final class PhotoEditorDialogClickListener implements DialogInterface.OnClickListener {

    private final PhotoEditorActivity activity;

    private PhotoEditorDialogClickListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(PhotoEditorActivity activity) {
        return new PhotoEditorDialogClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.saveImage();
    }
}
