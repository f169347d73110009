/*
 * Undo action for a deletion snackbar: it puts a MediaItem for the photo id back into the pager's
 * grid at its old position, refreshes the pager, moves back to that page, and cancels the pending
 * deletion.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

import com.raltatec.ourphotoalbum.android.utils.MediaItem;

final class SnackbarActionListener implements View.OnClickListener {

    private final FullscreenSnackbarHolder holder;
    private final String photoId;
    private final int position;

    private SnackbarActionListener(FullscreenSnackbarHolder holder, String photoId, int position) {
        this.holder = holder;
        this.photoId = photoId;
        this.position = position;
    }

    public static View.OnClickListener create(FullscreenSnackbarHolder holder, String photoId, int position) {
        return new SnackbarActionListener(holder, photoId, position);
    }

    @Override
    public final void onClick(View view) {
        holder.adapter.files.insertItem(new MediaItem(photoId), position);
        holder.adapter.notifyDataSetChanged();
        holder.viewPager.setCurrentItem(position);
        // The key is cleared before the dismiss task is cancelled, so a dismiss that still runs
        // finds nothing to delete.
        holder.pendingKey = null;
        holder.handler.removeCallbacks(holder.dismissRunnable);
    }
}
