package com.raltatec.ourphotoalbum.sync;

public enum SyncNotifierHolder {
  SyncNotifier(new SyncDispatcher()),
  ;

  private Object notifier;

  SyncNotifierHolder(Object notifier) {
    this.notifier = notifier;
  }

  public static SyncDispatcher getNotifier() {
    return (SyncDispatcher) SyncNotifier.notifier;
  }
}
