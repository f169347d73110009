/*
 * Holds gallery helpers: deleteFile removes a photo and announces the removal on an event topic,
 * and Info describes what kind of path a caller is dealing with.
 */
package com.raltatec.ourphotoalbum.gallery;

import android.app.Activity;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

/**
 * Paths of the gallery: where a path belongs and how a photo leaves it.
 */
public final class GalleryPath {

    /**
     * Deletes the file from the media store and the disk, then tells the topic's listeners (open
     * grids and pagers, ImageEventListener) that the image is gone. Returns whether the file was
     * deleted.
     */
    public static boolean deleteFile(String path, String topic, Activity activity) {
        boolean deleted = PhotoFiles.deleteFile(activity, path);
        // The event is published whatever PhotoFiles.deleteFile returned; the result only goes
        // back to the caller.
        EventBusProvider.getInstance().publish(topic, ImageEvent.deleteImage(path));
        return deleted;
    }

    /**
     * What a path is in the gallery: a trip shooter file (with its details), a camera photo or
     * anything else.
     */
    public static final class Info {
        public enum Kind { TRIP, CAMERA, OTHER }

        public final Kind kind;
        public final FileDetails details;

        /**
         * Always sets the kind to TRIP; details holds whatever the caller passed.
         */
        public Info(FileDetails details) {
            this.kind = Kind.TRIP;
            this.details = details;
        }

        /**
         * Leaves details null. Passing Kind.TRIP here yields a TRIP info without details, so code
         * reading details must handle null.
         */
        public Info(Kind kind) {
            this.kind = kind;
            this.details = null;
        }
    }
}
