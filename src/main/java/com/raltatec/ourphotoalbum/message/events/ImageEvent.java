/*
 * Describes one image change, a path plus whether it was added or deleted, for publishing on the
 * EventBus. Both factories set only the operation and path, so channel stays null and flag stays
 * false.
 */
package com.raltatec.ourphotoalbum.message.events;

import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;

public class ImageEvent implements Event {

  public enum ImageOperation {
    delete_image,
    new_image
  }

  public boolean flag;
  public EventConstants.EventChannel channel;
  public String path;
  public ImageOperation operation;

  public static ImageEvent deleteImage(String path) {
    ImageEvent imageEvent = new ImageEvent();
    imageEvent.operation = ImageOperation.delete_image;
    imageEvent.path = path;
    return imageEvent;
  }

  public static ImageEvent newImage(String path) {
    ImageEvent imageEvent = new ImageEvent();
    imageEvent.operation = ImageOperation.new_image;
    imageEvent.path = path;
    return imageEvent;
  }

  @Override
  public String toString() {
    // Yields e.g. "new_image:a/b.jpg"; a null operation or path prints as "null".
    return operation + ":" + path;
  }
}
