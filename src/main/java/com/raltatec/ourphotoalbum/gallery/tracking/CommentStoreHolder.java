/*
 * Holds the shared CommentStore; callers dereference it without null checks.
 */
package com.raltatec.ourphotoalbum.gallery.tracking;

public final class CommentStoreHolder {

  public static CommentStore commentStore;
  
}
