/*
 * Copies, indexes and announces one imported photo. A failed copy stops the import before any
 * indexing or publishing happens.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileUtils;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;
import java.io.IOException;

/**
 * Imports a photo of the device into the trip: the original stays where it is.
 */
final class PhotoImporter {

  /**
   * Copies the file, under its own name, into this device's directory for the trip, indexes the
   * copy and publishes a new-image event on the trip so an open grid can add it.
   */
  static void importPhoto(final String tripId, final File file) throws IOException {
    // The copy keeps the source's file name inside this device's directory for the trip, so
    // IMG_1.jpg lands as <trip dir>/IMG_1.jpg.
    final File target =
        new File(TripDirectories.getTripDirectory(tripId, DeviceIds.getDeviceId()), file.getName());
    // A false return becomes an IOException, so the caller learns of the failure and no event
    // names a file that was never copied.
    if (!FileUtils.copyFile(file, target, AppConfig.app)) {
      throw new IOException("Could not copy " + file + " to " + target);
    }
    PhotoFiles.scanAndIndex(AppConfig.app, target.getAbsolutePath());
    // The event carries the copy's absolute path, not the original's, and it goes to the topic
    // named by tripId.
    final ImageEvent event = ImageEvent.newImage(target.getAbsolutePath());
    event.channel = EventConstants.EventChannel.ghumakkad_event;
    EventBusProvider.getInstance().publish(tripId, event);
  }
}
