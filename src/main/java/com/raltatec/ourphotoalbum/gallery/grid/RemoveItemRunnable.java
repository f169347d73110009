package com.raltatec.ourphotoalbum.gallery.grid;

/**
 * Instance of Runnable to remove an item
 * from a list of items being displayed.
 */
final class RemoveItemRunnable implements Runnable {
    private final PhotoGridAdapter adapter;
    private final int position;

    private RemoveItemRunnable(final PhotoGridAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(final PhotoGridAdapter adapter, final int position) {
        return new RemoveItemRunnable(adapter, position);
    }

    @Override
    public void run() {
        boolean emptySection;
        adapter.photos.removeItem(position);
        adapter.notifyItemRemoved(position);
        // After the removal, position points at the row that followed. The section is empty when
        // that row is past the end or is the next header.
        emptySection = !(position < adapter.photos.getItemCount() && !adapter.photos.isHeader(position));
        // Example: header at 4, its only item at 5. After removing 5, row 5 is a header, so header
        // 4 is removed as well.
        if (emptySection && position > 0 && adapter.photos.isHeader(position - 1)) {
            // If no items in a group, delete the section title.
            adapter.photos.removeItem(position - 1);
            adapter.notifyItemRemoved(position - 1);
        }
    }
}
