package com.raltatec.ourphotoalbum.gallery.grid;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer that hands each update's result, with the stored paths and files, to ImportActivity
 * through importIntoTrip. The lists are kept by reference, so later changes to them are seen.
 */
final class ImportUpdateObserver implements Observer {
  private final ImportActivity activity;
  private final List paths;
  private final List files;

  private ImportUpdateObserver(
      final ImportActivity activity, final List paths, final List files) {
    this.activity = activity;
    this.paths = paths;
    this.files = files;
  }
  /**
   * Factory method to create an instance of ImportUpdateObserver.
   */
  public static Observer create(
      final ImportActivity activity, final List paths, final List files) {
    return new ImportUpdateObserver(activity, paths, files);
  }

  @Override
  public final void update(Observable observable, Object result) {
    activity.importIntoTrip(files, paths, result);
  }
}
