/*
 * Holds the shared trip and shooter stores that FirebaseConsumer dispatches incoming messages to.
 */
package com.raltatec.ourphotoalbum.message;

import com.raltatec.ourphotoalbum.c.EventHandler;
import com.raltatec.ourphotoalbum.c.ShooterStorage;

public final class Messages {

  public static ShooterStorage shooterStore;
  public static EventHandler tripStore;

}
