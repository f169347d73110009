/*
 * Lists the actions a user can pick, each paired with the label that toString returns, so the
 * constants can be shown directly wherever their text is displayed.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

/**
 * A list of actions that we allow users to select
 *
 */
enum Actions {

  SET_AS("Set as ..."),
  MOVE_TO_ALBUM("Move to an album"),
  SET_AS_ALBUM_COVER("Set as album cover"),
  DELETE_FROM_EVERYONE("Delete from everyone"),
  MOVE_TO_SECONDARY_STORAGE("Move to SD Card"),
  MOVE_TO_PRIMARY_STORAGE("Move to Phone Storage"),
  EDIT("Edit");

  private final String displayString;

  private Actions(String displayString) {
    this.displayString = displayString;
  }

  @Override public final String toString() {
    return displayString;
  }

}
