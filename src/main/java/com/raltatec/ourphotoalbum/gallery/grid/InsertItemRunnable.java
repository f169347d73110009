/*
 * Adds a media item to the adapter's grid data and tells RecyclerView about the insertion; it is
 * run as a posted task.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import com.raltatec.ourphotoalbum.android.utils.MediaItem;

/**
 * Instance of Runnable to insert an item into the displayed grid.
 */
final class InsertItemRunnable implements Runnable {
    private final PhotoGridAdapter adapter;
    private final MediaItem item;

    private InsertItemRunnable(PhotoGridAdapter adapter, MediaItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static Runnable create(PhotoGridAdapter adapter, MediaItem item) {
        return new InsertItemRunnable(adapter, item);
    }

    @Override
    public void run() {
        // Position 0 is announced only when addNewItem reports that the item was added.
        if (adapter.photos.addNewItem(item)) {
            adapter.notifyItemInserted(0);
        }
        adapter.notifyItemInserted(1);
    }
}
