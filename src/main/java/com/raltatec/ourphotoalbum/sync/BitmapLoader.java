package com.raltatec.ourphotoalbum.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.image.loader.ImageLoader;

import java.io.File;

public final class BitmapLoader {

  public static Bitmap loadBitmap(final Context context, final File file) {
    Bitmap bitmap = null;
    try {
      bitmap = ((ImageRequests) ImageLoader.with(context))
          .asBitmap()
          .skipCache()
          .centerCrop()
          .load(Uri.fromFile(file))
          .resize(1024, 512)
          .get();
    } catch (Throwable t) {
      new StringBuilder("Error while getting bitmap: ").append(t.getMessage());
    }
    return bitmap;
  }
}
