/*
 * Singleton InputFilter that vetoes any insertion holding a dash.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import android.text.InputFilter;
import android.text.Spanned;

// Rejects inserted text that contains a dash; otherwise keeps the input unchanged.
final class DashFilter implements InputFilter {
  private static final DashFilter INSTANCE = new DashFilter();

  private DashFilter() {}

  public static InputFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final CharSequence filter(
      CharSequence source, int start, int end, Spanned spanned, int destStart, int destEnd) {
    // null tells the framework to accept the source as is; only the inserted range start..end is
    // scanned, never text already in the field.
    String str = null;
    do {
      if (start >= end) {
        break;
      }
      // One dash drops the whole insertion: pasting "ab-c" inserts nothing, not "abc".
      if (source.charAt(start) == '-') {
        str = "";
        break;
      }
      start++;
    } while (true);
    return str;
  }
}
