package com.raltatec.ourphotoalbum.gallery.grid;

import com.raltatec.ourphotoalbum.gallery.AppResources;

/**
 * Builds a prompt from target.activity, target.fab and the import title and message strings.
 * FabTapTarget posts it to the UI thread.
 */
final class ImportDialogRunnable implements Runnable {
    private final FabTapTarget target;

    ImportDialogRunnable(final FabTapTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        ((c.a.a.a.b_2.b_3) new c.a.a.a.b_2.b_3(target.activity)
                .a(target.fab)
                .a(AppResources.GalleryStrings.import_images_title)
                .b(AppResources.GalleryStrings.import_images_message)
                .a(InstanceHolder.getInstance())).a();
    }
}
