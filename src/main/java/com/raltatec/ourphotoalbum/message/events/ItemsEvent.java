/*
 * Event carrying a list of items, stored by reference as given, plus a boolean flag.
 */
package com.raltatec.ourphotoalbum.message.events;

import com.raltatec.ourphotoalbum.message.bus.Event;

import java.util.List;

public class ItemsEvent implements Event {

  public boolean flag;
  public List items;

  public ItemsEvent(List items) {
    this.items = items;
  }
}
