/*
 * Holds the two values in package-private fields with no getters; toString prints both.
 */
package com.raltatec.ourphotoalbum.model;

/**
 * Body of the addFriend request: the friend's device id and name.
 */
public class Friend {

  String id;
  String name;

  public Friend(String id, String name) {
    this.id = id;
    this.name = name;
  }

  @Override
  public String toString() {
    return "Friend{id=" + id + ", name=" + name + "}";
  }
}
