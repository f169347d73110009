/*
 * Constants that are themselves Events, so an action is published directly.
 */
package com.raltatec.ourphotoalbum.message.events;

import com.raltatec.ourphotoalbum.message.bus.Event;

public enum ItemAction implements Event {

  syncStatusChanged,
  create,
  update,
  delete
}
