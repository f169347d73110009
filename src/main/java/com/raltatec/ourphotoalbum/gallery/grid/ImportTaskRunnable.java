/*
 * Worker body of ImportProgressDialog. It moves or imports each item into the trip and advances
 * the bar after each one. It then dismisses the dialog, posts a summary toast and, if one was set,
 * finishes an activity.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;
import java.io.IOException;

final class ImportTaskRunnable implements Runnable {
    private final ImportProgressDialog dialog;

    private ImportTaskRunnable(ImportProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(ImportProgressDialog dialog) {
        return new ImportTaskRunnable(dialog);
    }

    @Override
    public void run() {
        String msg = null;
        try {
            // The trip's generated id is the destination passed to FileImporter.
            final String destPath = dialog.trip.getGeneratedId();
            // files takes priority; selectedPaths is used only when files is null, so at least one
            // of them must be set.
            if (dialog.files != null) {
                for (File file : dialog.files) {
                    // A delete event goes to the album's channel only when the move reports
                    // success and an album name is set.
                    if (FileImporter.moveToTrip(destPath, file) && dialog.albumName != null) {
                        EventBusProvider.getInstance().publish(dialog.albumName, ImageEvent.deleteImage(file.getAbsolutePath()));
                    }
                    dialog.incrementProgress();
                }
            } else {
                for (String file : dialog.selectedPaths) {
                    FileImporter.importFile(dialog.getContext(), destPath, file);
                    dialog.incrementProgress();
                }
            }
            // The count shown is getMax(), which withFiles sets to the file count, followed by the
            // trip name.
            msg = String.format(dialog.getContext().getString(R.string.toast_photo_import_msg), dialog.getMax(), dialog.trip.getName());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            msg = dialog.getContext().getString(R.string.toast_photos_import_partial_fail);
        }
        dialog.dismiss();
        // The toast uses the host activity as its context because the dialog has just been
        // dismissed.
        dialog.host.runOnUiThread(ImportToastRunnable.create(dialog, msg));
        if (dialog.activityToFinish != null) {
            dialog.activityToFinish.finish();
        }
    }
}
