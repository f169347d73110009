/*
 * Shared stateless ResultCallback whose onResult ignores its argument, for callers that need a
 * callback but no reaction.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;

final class NoOpCallback implements ResultCallback {
  private static final NoOpCallback INSTANCE = new NoOpCallback();

  private NoOpCallback() {}

  public static ResultCallback getInstance() {
    return INSTANCE;
  }

  @Override
  public final void onResult(Object obj) {}
}
