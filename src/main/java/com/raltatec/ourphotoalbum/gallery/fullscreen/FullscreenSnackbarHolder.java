/*
 * Holds the state of one pending undoable deletion: the key waiting to be deleted, a handler with
 * its dismiss task, the snackbar, and the pager pieces that the undo action restores into.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;

import com.raltatec.ourphotoalbum.gallery.GalleryPath;

public final class FullscreenSnackbarHolder {

    final FullscreenActivity activity;
    private final String photoId;
    Handler handler = new Handler();
    Runnable dismissRunnable = SnackbarDismissRunnable.create(this);
    String pendingKey;
    Snackbar snackbar;
    FullscreenPagerAdapter adapter;
    ViewPager viewPager;

    public FullscreenSnackbarHolder(FullscreenActivity fullscreenActivity, String photoId, FullscreenPagerAdapter pagerAdapter,
            ViewPager viewPager) {
        activity = fullscreenActivity;
        this.photoId = photoId;
        adapter = pagerAdapter;
        this.viewPager = viewPager;
    }

    /**
     * Acts only while a key is pending. It deletes the file, clears the key so that a second call
     * does nothing, and cancels any scheduled dismiss; the undo listener clears the key instead,
     * so nothing is deleted.
     */
    final void dismissSnackbar() {
        if (pendingKey != null) {
            GalleryPath.deleteFile(pendingKey, photoId, activity);
            pendingKey = null;
            handler.removeCallbacks(dismissRunnable);
        }
    }
}
