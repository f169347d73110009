/*
 * Event holding two independent booleans, enabled and ready, set by the constructor but public and
 * mutable.
 */
package com.raltatec.ourphotoalbum.message.events;

import com.raltatec.ourphotoalbum.message.bus.Event;

public class StatusEvent implements Event {

  public boolean enabled;
  public boolean ready;

  public StatusEvent(boolean enabled, boolean ready) {
    this.enabled = enabled;
    this.ready = ready;
  }
}
