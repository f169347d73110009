/*
 * Wraps one string in a Runnable that, when run, broadcasts that string as a message to peers
 * through the SyncManager's peer discovery channel.
 */
package com.raltatec.ourphotoalbum.sync;

import com.raltatec.ourphotoalbum.sync.service.SyncManager;

final class PushTask implements Runnable {

  private final String path;

  private PushTask(String path) {
    this.path = path;
  }

  public static Runnable forPath(String path) {
    return new PushTask(path);
  }

  @Override
  public final void run() {
    SyncManager.getInstance().peerAddresses.sendMessage(path);
  }
}
