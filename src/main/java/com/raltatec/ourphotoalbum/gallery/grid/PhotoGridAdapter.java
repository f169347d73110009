/*
 * RecyclerView adapter for a sectioned photo grid backed by a PhotoGrid, where each position is
 * either a section title string or a MediaItem. When a SelectionTracker is given, a click or long
 * press on an image toggles its selection. Section headers then show a three-state tick and can
 * select or clear their whole section. The adapter subscribes to the tracker, so each toggle
 * refreshes the header above the changed image. With a null tracker the grid only displays items.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

public final class PhotoGridAdapter extends RecyclerView.Adapter implements SelectionTracker.SelectionListener {
    /**
     * Also edited directly by InsertItemRunnable and RemoveItemRunnable, which send the matching
     * notifications themselves.
     */
    PhotoGrid photos;
    Activity activity;
    /**
     * May be null; every selection step either checks it or runs only inside such a check.
     */
    SelectionTracker selection;
    /**
     * When false, the comment indicator is hidden on every image.
     */
    private boolean showCounts = false;

    public PhotoGridAdapter(final Activity activity, PhotoGrid photos,
                            final SelectionTracker selection, boolean showCounts) {
        this.activity = activity;
        this.photos = photos;
        this.showCounts = showCounts;
        this.selection = selection;
        // Only a non-null tracker is subscribed, so a display-only grid receives no selection
        // callbacks.
        if (selection != null) {
            selection.listeners.add(this);
        }
    }

    public int indexOf(String path) {
        return photos.indexOf(path);
    }

    /**
     * Common base so onBindViewHolder can bind either kind of row without checking its type.
     */
    abstract class GridViewHolder extends RecyclerView.ViewHolder {
        public GridViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /**
     * Rebinds only the header above the changed image, so its three-state tick follows the change;
     * the image's own tick is redrawn by SelectionTracker. Example: toggling the image at 7 under
     * a header at 4 rebinds position 4.
     */
    @Override
    public void onSelectionChanged(String path) {
        int indexOfPhoto = photos.indexOf(path);
        int headerIndex = photos.findHeaderBefore(indexOfPhoto);
        this.notifyItemChanged(headerIndex);
    }

    /**
     * Holder for one image cell; its tick and image opacity are set by
     * SelectionTracker.updateItemView.
     */
    public final class ImageViewHolder extends GridViewHolder {
        View root;
        ImageView image;
        ImageView tick;
        ImageView play;
        /**
         * Holds the item from the latest bind; holders are recycled, so it changes with each bind.
         */
        MediaItem item;
        ImageView commentCount;

        public ImageViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            image = (ImageView) root.findViewById(R.id.image);
            tick = (ImageView) root.findViewById(R.id.multi_select_tick);
            play = (ImageView) root.findViewById(R.id.play);
            commentCount = (ImageView) root.findViewById(R.id.comment_count);
        }

        /**
         * Binds the item at this position. It sets the overlays and loads the image through Glide,
         * using the item's keyed URI as the cache signature and loading a 20% size thumbnail
         * first. When a tracker exists, it also wires the click handlers and the tick state.
         */
        @Override
        final void bind(final int position) {
            final MediaItem item = (MediaItem) photos.getItem(position);
            this.item = item;
            // The play overlay shows only for items whose sort mode is VIDEO.
            play.setVisibility(MediaItem.SortMode.VIDEO == item.sortMode ? View.VISIBLE : View.GONE);
            // The comment indicator shows only when counts are on and the comment store's latest
            // time for this path is above 0.
            commentCount.setVisibility(!showCounts || CommentStoreHolder.commentStore.getLatestTime(item.path) <= 0L ? View.GONE : View.VISIBLE);
            ((ImageRequests) Glide.with(activity))
                    .load(item.uri)
                    .signature(new ObjectKey(item.getKeyedUri()))
                    .thumbnail(0.2f)
                    .into(image);


            if (PhotoGridAdapter.this.selection != null) {
                final SelectionTracker tracker = PhotoGridAdapter.this.selection;
                final String path = item.path;
                // Handlers are set again on each bind, capturing this bind's path. Otherwise a
                // recycled holder would keep acting on the path of a previous item.
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The tracker returns true, which consumes the long press, so no click
                        // follows it.
                        return tracker.onItemLongPress(path, ImageViewHolder.this);
                    }
                });

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.onItemClick(path, ImageViewHolder.this);
                    }
                });
                // Draws the tick and dimming for this path from the current selection, because a
                // recycled holder may still show another item's state.
                tracker.updateItemView(ImageViewHolder.this, path);
            }
        }
    }

    /**
     * Holder for a section title row. Its section is every position after it, up to the next
     * header or the end of the grid.
     */
    public final class HeaderViewHolder extends GridViewHolder {
        View root;
        TextView title;
        ImageView tick;

        // True if any item of the section following this header is selected.
        boolean isSectionSelected(final int position) {
            // The scan starts just after the header. Example: with a header at 0, images at 1 to 3
            // and a header at 4, it checks 1, 2 and 3 and stops at 4.
            int nextHeader = position + 1;
            boolean selectionFound = false;
            while (nextHeader < photos.getItemCount()) {
                // With nothing selected, the result is false without a scan. selection must be
                // non-null; every caller runs inside a null check.
                if (selection.selectedIds.isEmpty()) {
                    break;
                }
                if (photos.isHeader(nextHeader)) {
                    break;
                }
                MediaItem item = (MediaItem) photos.getItem(nextHeader);
                if (selection.selectedIds.contains(item.path)) {
                    selectionFound = true;
                    break;
                }
                nextHeader += 1;
            }
            return selectionFound;
        }

        public HeaderViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            title = (TextView) root.findViewById(R.id.title);
            tick = (ImageView) root.findViewById(R.id.tick);
        }

        /**
         * Sets the title, then chooses the tick. The tick is hidden outside selection mode and
         * shown with one of three icons inside it.
         */
        @Override
        final void bind(final int position) {
            title.setText((String) photos.getItem(position));
            if (selection != null) {
                if (selection.selectable) {
                    tick.setVisibility(View.VISIBLE);
                    // Example: with images 1 to 3 under header 0, no selected images gives
                    // unchecked, some gives intermediate, and all three give checked.
                    if (isSectionSelected(position)) {
                        int nextHeader = position + 1;
                        boolean rangeSelected = true;
                        // The second scan looks for any unselected image; the first one found
                        // marks the section as only partly selected.
                        while (nextHeader < photos.getItemCount()) {
                            if (photos.isHeader(nextHeader)) {
                                break;
                            }
                            MediaItem item = (MediaItem) photos.getItem(nextHeader);
                            if (!selection.selectedIds.contains(item.path)) {
                                rangeSelected = false;
                                break;
                            }
                            nextHeader += 1;
                        }
                        if (rangeSelected) {
                            tick.setImageResource(
                                    R.drawable.ic_check_box_black_checked_24dp
                            );
                        } else {
                            tick.setImageResource(
                                    R.drawable.ic_check_box_black_intermediate_24dp
                            );
                        }
                    } else {
                        tick.setImageResource(
                                R.drawable.ic_check_box_black_unchecked_24dp
                        );
                    }
                } else {
                    tick.setVisibility(View.GONE);
                }
                if (PhotoGridAdapter.this.selection != null) {
                    // Tapping a header turns on selection mode if needed. It then clears the
                    // section when any of its images is selected, and otherwise selects all of
                    // them. So a partly selected section is cleared, not completed.
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!selection.selectable) {
                                // setSelectable also empties the entire selection and runs the
                                // tracker's hook before the section is changed.
                                selection.setSelectable(true);
                            }
                            // Decided once before the loop, so one tap moves the whole section in
                            // a single direction.
                            boolean selected = isSectionSelected(position);
                            int nextHeader = position + 1;
                            while (nextHeader < photos.getItemCount()) {
                                if (photos.isHeader(nextHeader)) {
                                    break;
                                }
                                MediaItem m = (MediaItem) photos.getItem(nextHeader);
                                final String id = m.path;
                                if (selected) {
                                    // Edits selectedIds directly, so neither the
                                    // SelectionListeners nor the tracker's hook run. Only images
                                    // whose state actually changed are rebound.
                                    boolean removed = selection.selectedIds.remove(id);
                                    if (removed) {
                                        notifyItemChanged(nextHeader);
                                    }
                                } else {
                                    boolean added = selection.selectedIds.add(id);
                                    if (added) {
                                        notifyItemChanged(nextHeader);
                                    }
                                }
                                nextHeader += 1;
                            }
                            // Rebinds the header so its tick shows the section's new state.
                            notifyItemChanged(position);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return photos.getItemCount();
    }

    // 0 is a section header, 1 an image.
    @Override
    public int getItemViewType(int position) {
        return photos.isHeader(position) ? 0 : 1;
    }

    /**
     * Each holder comes from onCreateViewHolder, so the cast to GridViewHolder always holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder gridHolder = (GridViewHolder) holder;
        gridHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GridViewHolder gridHolder;
        // Type 0 gets the header layout; any other type gets an image cell. Inflating with
        // attachToRoot false leaves it to RecyclerView to attach the view.
        if (viewType == 0) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid_header, parent, false);
            gridHolder = new HeaderViewHolder(root);
        } else {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid_image, parent, false);
            gridHolder = new ImageViewHolder(root);
        }
        return gridHolder;
    }
}
