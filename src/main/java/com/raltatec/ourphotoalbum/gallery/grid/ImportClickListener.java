package com.raltatec.ourphotoalbum.gallery.grid;

import android.view.View;

import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;

import java.util.List;

/**
 * Click handler that opens the album picker, whose choice imports the stored paths and files. The
 * lists are kept by reference, so the click sees their contents at that moment.
 */
final class ImportClickListener implements View.OnClickListener {
  private final ImportActivity activity;
  private final List paths;
  private final List files;

  private ImportClickListener(final ImportActivity activity, final List paths, final List files) {
    this.activity = activity;
    this.paths = paths;
    this.files = files;
  }
  /**
   * Factory method to create an instance of ImportClickListener.
   */
  public static View.OnClickListener create(final ImportActivity activity, final List paths, final List files) {
    return new ImportClickListener(activity, paths, files);
  }

  @Override
  public final void onClick(View view) {
    CommentStoreHolder.commentStore.observeMessages(activity, ImportUpdateObserver.create(activity, paths, files));
  }
}
