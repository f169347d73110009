/*
 * Decodes an image file into a Bitmap through Glide on the calling thread, skipping the memory
 * cache and center-cropping to 1024 by 512.
 */
package com.raltatec.ourphotoalbum.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public final class BitmapLoader {

  /**
   * Blocks until the Glide future completes, so callers must be off the main thread; any failure,
   * including interruption, returns null instead of throwing.
   */
  public static Bitmap loadBitmap(final Context context, final File file) {
    Bitmap bitmap = null;
    try {
      bitmap = ((ImageRequests) Glide.with(context))
          .asBitmap()
          .apply(RequestOptions.skipMemoryCacheOf(true)
          .centerCrop())
          .load(Uri.fromFile(file))
          .submit(1024, 512)
          .get();
    } catch (Throwable t) {
      new StringBuilder("Error while getting bitmap: ").append(t.getMessage());
    }
    return bitmap;
  }
}
