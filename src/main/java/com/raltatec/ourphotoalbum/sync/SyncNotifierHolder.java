/*
 * Holds the single SyncDispatcher instance as an enum constant, so it is created once when the
 * enum loads and is shared by every caller of getNotifier.
 */
package com.raltatec.ourphotoalbum.sync;

public enum SyncNotifierHolder {
  SyncNotifier(new SyncDispatcher()),
  ;

  private final SyncDispatcher notifier;

  SyncNotifierHolder(SyncDispatcher notifier) {
    this.notifier = notifier;
  }

  public static SyncDispatcher getNotifier() {
    return SyncNotifier.notifier;
  }
}
