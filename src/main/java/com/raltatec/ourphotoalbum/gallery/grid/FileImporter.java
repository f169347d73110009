/*
 * Copies images into the current device's folder for a trip topic and announces each one on the
 * event bus under that topic. importFile streams a content URI into a new file named from the
 * time, has PhotoFiles scan and index it, then publishes a new-image ImageEvent. moveToTrip moves
 * an existing local file into the same folder and publishes the same kind of event. Both methods
 * get the destination folder from TripDirectories using the topic and DeviceIds.getDeviceId().
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public final class FileImporter {

  public static void importFile(final Context context, final String topic, final String uriStr)
      throws IOException {
    final Uri fileUri = Uri.parse(uriStr);
    final InputStream is = context.getContentResolver().openInputStream(fileUri);

    final ContentResolver cR = context.getContentResolver();
    final MimeTypeMap mime = MimeTypeMap.getSingleton();
    // The extension is looked up from the MIME type the resolver reports for the URI, so the saved
    // file's suffix follows the content type rather than the source name.
    String type = mime.getExtensionFromMimeType(cR.getType(fileUri));
    final File directory = TripDirectories.getTripDirectory(topic, DeviceIds.getDeviceId());
    // The name is the formatted date and time plus an underscore and a random number from 0 to
    // 999, so two imports in the same second get different names unless the random numbers match.
    final File file =
        new File(
            directory,
            new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss_").format(new Date())
                + new Random().nextInt(1000)
                + "."
                + type);
    final FileOutputStream os = new FileOutputStream(file);
    org.apache.commons.io.IOUtils.copy(is, os);
    os.close();
    is.close();
    // Scanning runs after both streams are closed, so the indexer reads the complete copy.
    PhotoFiles.scanAndIndex(context, file.getAbsolutePath());

    // The event is published last, so subscribers such as the grid get a path that already exists
    // and is indexed.
    final EventBus bus = EventBusProvider.getInstance();
    final ImageEvent event = ImageEvent.newImage(file.getAbsolutePath());
    event.channel = EventConstants.EventChannel.ghumakkad_event;
    bus.publish(topic, event);
  }

  /**
   * Returns true only when a regular file was moved and announced; a null topic, a missing source
   * or a directory returns false without touching the filesystem.
   */
  public static boolean moveToTrip(final String topic, final File sourceFile) {
    if (topic == null) {
      return false;
    } else if (!sourceFile.exists()) {
      Log.w("FS", "This is weird");
    } else if (sourceFile.isDirectory()) {
      // We really don't do directories atm
      Log.w("FS", "We don't do directories at the moment");
    } else {
      new StringBuilder("Moving ")
          .append(sourceFile.getName())
          .append(" to my folder of trip ")
          .append(topic);
      // The destination keeps the source's file name, placed in this device's folder for the
      // topic.
      final String path =
          TripDirectories.getTripDirectory(topic, DeviceIds.getDeviceId()).getAbsolutePath()
              + File.separator
              + sourceFile.getName();
      final File destFile = new File(path);
      PhotoFiles.moveFile(sourceFile, destFile);
      final EventBus bus = EventBusProvider.getInstance();
      final ImageEvent event = ImageEvent.newImage(destFile.getAbsolutePath());
      event.channel = EventConstants.EventChannel.ghumakkad_event;
      bus.publish(topic, event);
      new StringBuilder("Moved file ")
          .append(sourceFile.getAbsolutePath())
          .append(" to ")
          .append(destFile.getAbsolutePath());
      return true;
    }
    return false;
  }
}
