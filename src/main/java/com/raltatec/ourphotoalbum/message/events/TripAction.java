/*
 * Trip actions that are Events themselves and can be published directly.
 */
package com.raltatec.ourphotoalbum.message.events;

import com.raltatec.ourphotoalbum.message.bus.Event;

public enum TripAction implements Event {

  syncStatusChanged,
  tripCreate,
  tripUpdate,
  tripDelete

}
