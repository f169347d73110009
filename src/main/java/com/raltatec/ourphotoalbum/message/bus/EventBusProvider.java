/*
 * Lazily creates one EventBus on first request, under a lock on the EventBus class, and returns
 * that same instance to every caller.
 */
package com.raltatec.ourphotoalbum.message.bus;

public final class EventBusProvider {

  private static EventBus instance;

  public static EventBus getInstance() {
    if (instance == null) {
      synchronized (EventBus.class) {
        if (instance == null) {
          instance = new EventBus();
        }
      }
    }

    return instance;
  }

}
