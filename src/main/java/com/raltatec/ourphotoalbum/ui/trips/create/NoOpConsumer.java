/*
 * Shared stateless ResultCallback that does nothing with its result, for places that require a
 * callback but want none.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;

final class NoOpConsumer implements ResultCallback {
  private static final NoOpConsumer INSTANCE = new NoOpConsumer();

  private NoOpConsumer() {}

  public static ResultCallback getInstance() {
    return INSTANCE;
  }

  @Override
  public final void onResult(Object obj) {}
}
