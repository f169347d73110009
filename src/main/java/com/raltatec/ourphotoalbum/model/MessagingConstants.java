/*
 * Payload key names, read through name() so they must match exactly, plus one internal constant.
 */
package com.raltatec.ourphotoalbum.model;

public interface MessagingConstants {

  public enum keys {
    resource,
    operation,
    tripBO,
    tripId,
    shooterBO,
    shooterId,
    messageBO,
    imageEventBO,
    online
  }

  public enum internal {

    firebaseTokenSent
  }

}
