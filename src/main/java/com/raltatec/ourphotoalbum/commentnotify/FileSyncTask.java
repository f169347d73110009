/*
 * A Runnable that calls SyncNotifierHolder.getNotifier() and then asks SyncDispatcher to scan one
 * file by its absolute path. Instances are built only through create.
 */
package com.raltatec.ourphotoalbum.commentnotify;

import com.raltatec.ourphotoalbum.sync.SyncDispatcher;
import com.raltatec.ourphotoalbum.sync.SyncNotifierHolder;

import java.io.File;

public final class FileSyncTask implements Runnable {
  private final File sourceFile;
  
  private FileSyncTask(File file) {
    sourceFile = file;
  }
  
  public static Runnable create(File file) {
    return new FileSyncTask(file);
  }

  @Override
  public void run() {
    SyncNotifierHolder.getNotifier();
    SyncDispatcher.scanFile(sourceFile.getAbsolutePath(), null);
  }
}
