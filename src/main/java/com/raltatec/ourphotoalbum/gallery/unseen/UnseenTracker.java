/*
 * Persists, for each trip, the set of item ids not yet seen, as a serialized HashSet in a file
 * named after the trip under the app's "unseen" folder. The single instance is created when the
 * class loads. emptyTrips caches trips known to have no unseen items, so loadUnseen can skip the
 * disk. markSeen loads a trip's set, removes the item and writes the set back only if it changed.
 * saveUnseen writes a set and updates the cache to match.
 */
package com.raltatec.ourphotoalbum.gallery.unseen;

import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.utils.SerializationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks which trip items have not been seen yet.
 * 
 */
public final class UnseenTracker {

  /**
   * Creating the instance on class load reads AppConfig.app, so that must already be set.
   */
  private final static UnseenTracker instance = new UnseenTracker();

  private File unseenDir;

  private Set<String> emptyTrips;

  private UnseenTracker() {
    unseenDir = new File(AppConfig.app.getFilesDir(), "unseen");
    if (!unseenDir.exists()) {
      unseenDir.mkdirs();
    }
    emptyTrips = new HashSet<String>();
  }

  public static UnseenTracker getInstance() {
    return instance;
  }

  public final HashSet<String> loadUnseen(String tripName) {
    HashSet<String> unseen;
    // A cached empty trip gets a fresh empty set with no file read, until saveUnseen stores a
    // non-empty set for it.
    if (emptyTrips.contains(tripName)) {
      unseen = new HashSet<String>();
    } else {
      try {
        unseen = (HashSet<String>) SerializationUtil.readObject(new FileInputStream(new File(unseenDir,
            tripName)));
        // if there are no unseen items, we don't need to keep checking.
        if (unseen.isEmpty()) {
          emptyTrips.add(tripName);
        } else {
          emptyTrips.remove(tripName);
        }
      } catch (IOException e) {
        // A missing file raises FileNotFoundException, an IOException, so a trip with no file is
        // cached as empty.
        emptyTrips.add(tripName);
        unseen = new HashSet<String>();
      }
    }
    return unseen;
  }

  public final void markSeen(String tripName, String item) {
    HashSet<String> unseen = loadUnseen(tripName);
    // remove returns false when the item was not unseen, which avoids a needless write.
    if (unseen.remove(item)) {
      saveUnseen(unseen, tripName);
    }
  }

  public final void saveUnseen(HashSet<String> unseen, String tripName) {
    try {
      File unseenFile = new File(unseenDir, tripName);
      if (!unseenFile.exists()) {
        try {
          unseenFile.createNewFile();
        } catch (IOException e) {
          Log.e("UNSEEN", "Couldn't create unseen file for trip: " + tripName, e);
        }
      }
      SerializationUtil.writeObject(unseen, new FileOutputStream(unseenFile));
      // The cache follows what was just written; saving an empty set means later loads skip the
      // file.
      if (unseen.isEmpty()) {
        emptyTrips.add(tripName);
      } else {
        emptyTrips.remove(tripName);
      }
    } catch (FileNotFoundException e) {
      Log.e("UNSEEN", "File not found: " + tripName, e);
    }
  }
}
