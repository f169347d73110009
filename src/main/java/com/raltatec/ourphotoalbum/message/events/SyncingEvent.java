/*
 * Event carrying one public syncing flag, set by its constructor.
 */
package com.raltatec.ourphotoalbum.message.events;

import com.raltatec.ourphotoalbum.message.bus.Event;

public class SyncingEvent implements Event {

  public boolean syncing;

  public SyncingEvent(boolean syncing) {
    this.syncing = syncing;
  }
}
