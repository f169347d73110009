/*
 * Keeps one process-wide map from timestamp to file path, persisted by Java serialization to a
 * file named Recent in the app's files directory. Loading drops entries older than one hour and
 * rewrites the file, and getRecent returns only paths stamped within the last hour.
 */
package com.raltatec.ourphotoalbum.sync;

import static java.util.concurrent.TimeUnit.HOURS;

import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.utils.SerializationUtil;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class RecentFiles {

  private static final RecentFiles INSTANCE = new RecentFiles();
  private String FILE_NAME = "Recent";

  /**
   * Keys are epoch milliseconds, so iteration is oldest first and two paths stamped in the same
   * millisecond overwrite each other.
   */
  public final TreeMap<Long, String> entries = new TreeMap();
  private File file;

  public static RecentFiles getInstance() {
    return INSTANCE;
  }

  /**
   * If the file is absent the map stays empty and nothing is written until save is called.
   */
  private RecentFiles() {
    file = new File(AppConfig.app.getFilesDir(), FILE_NAME);
    if (!file.exists()) {
      return;
    }
    try {
      TreeMap<Long, String> treeMap = (TreeMap) SerializationUtil.readObject(new FileInputStream(file));
      // headMap excludes the cutoff, so an entry exactly one hour old survives; at 10,000,000 ms
      // the cutoff is 6,400,000 and every smaller key is removed.
      treeMap.headMap(System.currentTimeMillis() - HOURS.toMillis(1)).clear();
      entries.putAll(treeMap);
    } catch (IOException e) {
      Log.e("RECENT", "Error while deserializing recent files", e);
      FirebaseCrash.report(e);
    }
    // Runs even after a read failure, so the file is rewritten with whatever was loaded, possibly
    // nothing.
    save();
  }

  public final void save() {
    try {
      SerializationUtil.writeObject(entries, new FileOutputStream(file));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies the values under the map's lock so callers can iterate without holding it.
   */
  public List<String> getRecent() {
    synchronized (entries) {
      return new ArrayList<>(
          entries.tailMap(System.currentTimeMillis() - HOURS.toMillis(1)).values());
    }
  }
}
