/*
 * Describes an image event parsed from a Firebase payload and passed to the trip store: its
 * sender, a relative path, a pholderId and an int type.
 */
package com.raltatec.ourphotoalbum.model;

public class ImageEventBO {


  /**
   * Nothing here checks that type is one of these four, and an unset type is 0, which equals
   * TYPE_ADD.
   */
  public static final int TYPE_ADD = 0;
  public static final int TYPE_DELETE = 1;
  public static final int TYPE_HARD_DELETE = 2;
  public static final int TYPE_RECEIVED = 3;

  private String from;
  private int type;
  private String relativePath;
  private String pholderId;

  public String getFrom() {
    return from;
  }
  public String getPholderId() {
    return pholderId;
  }
  public String getRelativePath() {
    return relativePath;
	}
  public int getType() {
    return type;
  }

  public void setFrom(String from) {
    this.from = from;
  }
  public void setPholderId(String pholderId) {
    this.pholderId = pholderId;
  }
  public void setRelativePath(String relativePath) {
    this.relativePath = relativePath;
	}
  public void setType(int type) {
    this.type = type;
  }

}
