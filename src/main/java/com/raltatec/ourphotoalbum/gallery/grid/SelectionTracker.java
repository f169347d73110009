/*
 * Holds the grid's selection state: a mode flag, the set of selected paths and a list of
 * listeners. A click and a long press on an image both toggle its path. A toggle that changes the
 * set notifies every listener, then redraws the cell and calls the overridable hook.
 * PhotoGridAdapter reads these fields directly, and its header rows also edit selectedIds.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.view.View;

import com.raltatec.ourphotoalbum.gallery.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * This class serves to hold the state for the selection
 * of items in the image grid of the gallery.
 */
public class SelectionTracker {
    /**
     * While false, unselected cells hide their tick; selected cells still show as checked.
     */
    boolean selectable = false;
    /**
     * As a set, it ignores a path added twice, and it keeps paths in the order they were selected.
     */
    Collection<String> selectedIds = new LinkedHashSet<>();
    List<SelectionListener> listeners = new ArrayList<>();

    public SelectionTracker(boolean selectable) {
        this.selectable = selectable;
    }

    public interface SelectionListener {
        void onSelectionChanged(String path);
    }

    /**
     * Selected cells get a checked tick and half opacity. Unselected cells return to full opacity,
     * with an empty tick in selection mode and an invisible tick, which still takes up space,
     * otherwise.
     */
    public final void updateItemView(PhotoGridAdapter.ImageViewHolder v, String path) {
        if (selectedIds.contains(path)) {
            v.tick.setVisibility(View.VISIBLE);
            v.image.setAlpha(0.5f);
            v.tick.setImageResource(R.drawable.ic_check_box_black_checked_24dp);
        } else {
            if (selectable) {
                v.tick.setVisibility(View.VISIBLE);
                v.tick.setImageResource(R.drawable.ic_check_box_black_unchecked_24dp);
            } else {
                v.tick.setVisibility(View.INVISIBLE);
            }
            v.image.setAlpha(1f);
        }
    }

    protected void onItemClick(String path, PhotoGridAdapter.ImageViewHolder v) {
        toggle(path, v);
    }

    boolean onItemLongPress(String path, PhotoGridAdapter.ImageViewHolder v) {
        toggle(path, v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * The contains check chooses between remove and add, and listeners fire only when the set
     * really changed. The cell and the hook are updated either way.
     */
    private void toggle(String path, PhotoGridAdapter.ImageViewHolder v) {
        if (selectedIds.contains(path)) {
            if (selectedIds.remove(path)) {
                for (SelectionListener listener : listeners) {
                    listener.onSelectionChanged(path);
                }
            }
        } else {
            if (selectedIds.add(path)) {
                for (SelectionListener listener : listeners) {
                    listener.onSelectionChanged(path);
                }
            }
        }
        updateItemView(v, path);
        onSelectionChanged();
    }

    /**
     * Hook ! Runs after every toggle and mode change; a no-op here, for subclasses.
     */
    public void onSelectionChanged() {
    }

    public void clearSelection() {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // set. Every listener hears about every removed id, but the hook is not called here.
        Iterator<String> it = selectedIds.iterator();
        while (it.hasNext()) {
            String id = it.next();
            it.remove();
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged(id);
            }
        }
    }

    public final void setSelectable(boolean isSelectable) {
        // Even when the mode does not change, the selection is cleared.
        selectable = isSelectable;
        clearSelection();
        onSelectionChanged();
    }
}
