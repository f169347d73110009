/*
 * Resource types and their operations; FirebaseConsumer maps payload strings onto these with
 * valueOf, so names must match exactly.
 */
package com.raltatec.ourphotoalbum.model;

public interface Operation{

  public enum shooter {
    addFriend,
    shooterUpdate,
    status
  }
  public enum trip {
    tripUpdate,
    tripDelete,
    tripLeave,
    tripMessage,
    tripImageEvent, tripJoin
  }

  public enum type {
    trip,
    shooter
  }
}
