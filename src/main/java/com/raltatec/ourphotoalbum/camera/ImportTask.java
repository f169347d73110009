/*
 * Moves one detected camera file into the import folder captured when the task was scheduled,
 * renaming it if the name is taken. It then publishes a delete event for the old path and a
 * new-image event for the new path on the trip's topic. Failures are logged and reported to
 * Firebase Crash. In every case the path is removed from the importer's pendingFiles.
 */
package com.raltatec.ourphotoalbum.camera;

import android.util.Log;

import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ImportTask implements Runnable {

    /**
     * Kept only to release this file's pendingFiles entry.
     */
    private final CameraImporter importer;

    private final File importDir;
    private final String tripId;
    private final File newFile;

    private ImportTask(final CameraImporter importer,
                        final File importDir,
                        final String tripId,
                        final File newFile) {
        this.importer = importer;
        this.importDir = importDir;
        this.tripId = tripId;
        this.newFile = newFile;
    }

    public static Runnable create(CameraImporter cameraImporter, File parentImportDir, String tripId, File
            newFile) {
        return new ImportTask(cameraImporter, parentImportDir, tripId, newFile);
    }

    @Override
    public final void run() {
        try {
            // A file that is already in the import folder is neither moved nor announced.
            if (!this.importDir.equals(this.newFile.getParentFile())) {
                File finalFile = new File(this.importDir, this.newFile.getName());
                // On a name clash, a timestamp is inserted before the extension; for example,
                // IMG_1.jpg (dot at index 5) becomes IMG_1_<timestamp>.jpg. With a leading or
                // trailing dot, the whole name is kept and the timestamp is added at the end.
                if (finalFile.exists()) {
                    String targetFileName = this.newFile.getName();
                    int extensionIndex = targetFileName.lastIndexOf('.');
                    String extension = "";
                    if (extensionIndex > 0 && extensionIndex < targetFileName.length() - 1) {
                        extension = targetFileName.substring(extensionIndex);
                        targetFileName = targetFileName.substring(0, extensionIndex);
                    }
                    String newName = targetFileName + "_" + new SimpleDateFormat
                            ("yyyy-MM-dd_hh-mm-ss_SSS")
                            .format(new Date()) + extension;
                    finalFile = new File(this.importDir, newName);
                }
                try {
                    PhotoFiles.moveFile(this.newFile, finalFile);
                } catch (RuntimeException e) {
                    Log.e("CAM_IMP", e.getMessage());
                    return;
                }
                // The delete event for the old path is published before the new-image event for
                // the new path, both on the trip topic and the ghumakkad_event channel.
                EventBus deleteBus = EventBusProvider.getInstance();
                ImageEvent deleteEvent = ImageEvent.deleteImage(this.newFile.getAbsolutePath());
                deleteEvent.channel = EventConstants.EventChannel.ghumakkad_event;
                deleteBus.publish(this.tripId, deleteEvent);
                EventBus newBus = EventBusProvider.getInstance();
                ImageEvent newEvent = ImageEvent.newImage(finalFile.getAbsolutePath());
                newEvent.channel = EventConstants.EventChannel.ghumakkad_event;
                newBus.publish(this.tripId, newEvent);
            }
        } catch (Exception ex) {
            // Any other failure is logged and sent to Firebase Crash instead of ending the
            // scheduler thread.
            Log.e("CAM_IMP", "Error while camera import", ex);
            FirebaseCrash.log("Error while importing file: " + this.newFile.getAbsolutePath());
            FirebaseCrash.report(ex);
        } finally {
            // Releasing the path lets a later event for the same file schedule a new import.
            this.importer.pendingFiles.remove(this.newFile.getAbsolutePath());
        }
    }
}
