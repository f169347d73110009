/*
 * Walks the on-disk trip tree and feeds every comment text file it finds into
 * CommentNotifier.importMessages, storing the messages as already read, and then records in the
 * default shared preferences that the import has run. The walk goes from the root to each trip
 * directory, then each shooter directory, then its "messages" folder, then each per-entity folder,
 * and finally the ".txt" files inside. Any entry that does not match the expected kind at its
 * level is skipped.
 */
package com.raltatec.ourphotoalbum.commentnotify;

import android.preference.PreferenceManager;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.db.model.Message;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class CommentImportTask implements Runnable {
  private final CommentNotifier commentNotifier;
  
  private CommentImportTask(CommentNotifier notifier) {
    commentNotifier = notifier;
  }
  
  public static Runnable create(CommentNotifier notifier) {
    return new CommentImportTask(notifier);
  }

  @Override
  public void run() {
    // When the root directory does not exist, the method returns before the preference flag is
    // written, so the flag stays unset.
    File rootDir = TripDirectories.getRootDirectory();
    if (!rootDir.exists()) {
      return;
    }
    for (File tripDir : rootDir.listFiles()) {
      if (!tripDir.isDirectory()) {
        continue;
      }
      for (File shooterDir : tripDir.listFiles()) {
        if (!shooterDir.isDirectory()) {
          continue;
        }
        
        File commentsDir = new File(shooterDir, "messages");
        if (!commentsDir.exists() || !commentsDir.isDirectory()) {
          continue;
        }
        for (File entityDir : commentsDir.listFiles()) {
          if (!entityDir.isDirectory()) {
            continue;
          }
          for (File commentFile : entityDir.listFiles()) {
            if (commentFile.isDirectory() || !commentFile.getName().endsWith(".txt")) {
              continue;
            }
            // An exception from one file is logged, and the walk carries on with the next file, so
            // one bad file does not stop the whole import.
            try {
              // Passing true stores every newly added message as read. The returned map has one
              // key per trip, owner and entity, so its size counts entities, not messages.
              Map<String, List<Message>> imagesAndMsgs = 
                  CommentNotifier.importMessages(commentFile, true);
              if (!imagesAndMsgs.isEmpty()) {
                new StringBuilder("Imported ").append(imagesAndMsgs.size())
                .append(" messages from file: ").append(commentFile.getAbsolutePath());
              }
            } catch (Exception ex) {
              Log.e("MSG_MAN", "Error while importing: " + ex.getMessage());
            }
          }
        }
      }
    }
    // This is reached only after the whole tree has been walked, whether or not any file failed.
    PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
      .putBoolean("com.raltatec.pref.comments.imported", true)
      .apply();
  }
}
