/*
 * Names the channels that an ImageEvent's channel field can hold.
 */
package com.raltatec.ourphotoalbum.message.bus;

public interface EventConstants {

  public enum EventChannel {
    ghumakkad_event,
    android_event,
    sync_event
  }
}
