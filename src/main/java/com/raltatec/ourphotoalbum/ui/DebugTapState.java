/*
 * Mutable holder for a tap count and the time of the last tap.
 */
package com.raltatec.ourphotoalbum.ui;

import java.util.Date;

public final class DebugTapState {

  public int tapCount = 0;
  public Date lastTap = null;
}
