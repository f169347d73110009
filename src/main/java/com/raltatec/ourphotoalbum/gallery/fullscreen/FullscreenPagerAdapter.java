/*
 * Supplies the pages of a swipeable viewer from a photo grid: each page is inflated from a layout
 * and filled with either a zoomable tiled image or, for videos, a scaled thumbnail and a play
 * button, then wired to click, long-click and play listeners. The object handed to the pager for
 * each page is a PageViewHolder, not a view, so destroyItem, isViewFromObject and getItemPosition
 * all cast back to it. The count and positions are read live from the grid, so code that inserts
 * or removes grid items must call notifyDataSetChanged before the pager rebuilds its pages.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class FullscreenPagerAdapter extends PagerAdapter {
    /**
     * Shared with the listeners: the snackbar undo listener inserts items into this grid, and the
     * photo listeners reach the activity through the field below.
     */
    PhotoGrid files;
    FullscreenActivity activity;
    private LayoutInflater inflater;

    /**
     * Passed as the path argument of every page's long-click listener, while the item's own path
     * goes in as the title.
     */
    private String folderPath;

    FullscreenPagerAdapter(FullscreenActivity fullscreenActivity, PhotoGrid pg,
            String folderPath){
        activity = fullscreenActivity;
        inflater = LayoutInflater.from(fullscreenActivity);
        files = pg;
        this.folderPath = folderPath;
        new StringBuilder("Raw count files = ").append(files.getItemCount());

    }

    /**
     * Casts the grid entry at position to a MediaItem; the position is handed straight to the
     * grid.
     */
    public final MediaItem getItem(int position) {
        return (MediaItem) files.getItem(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        new StringBuilder("Reading actual image file ").append(files.getItem(position));
        PageViewHolder holder = new PageViewHolder();
        // attachToRoot is false because the root is added to the container explicitly further
        // down.
        View rootView = inflater.inflate(R.layout.item_pager_image, container, false);
        assert rootView != null;
        holder.imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.image);
        holder.videoThumbnail = (ImageView) rootView.findViewById(R.id.image_video);
        holder.view = rootView;
        holder.item = (MediaItem) files.getItem(position);
        holder.playButton = rootView.findViewById(R.id.play);
        View photoView;
        // Videos take the video path: a still thumbnail and play button, with the
        // zoomable view gone.
        if (holder.item.sortMode == MediaItem.SortMode.VIDEO) {
            photoView = holder.videoThumbnail;
            holder.imageView.setVisibility(View.GONE);
            holder.videoThumbnail.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            ((ImageRequests) Glide.with(activity)).load(holder.item.uri).dontAnimate().thumbnail(0.1f)
                    .override(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels)
                    .downsample(DownsampleStrategy.AT_MOST).into(holder.videoThumbnail);
            holder.playButton.setOnClickListener(PhotoPlayClickListener.create(this, holder));
        } else {
            photoView = holder.imageView;
            holder.imageView.setVisibility(View.VISIBLE);
            holder.videoThumbnail.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            // Orientation is taken from the file's EXIF data rather than from the raw pixel
            // layout.
            holder.imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            holder.imageView.setMinimumTileDpi(196);
            holder.imageView.setImage(ImageSource.uri(holder.item.uri));
        }
        // Only the view that is visible for this item type gets the tap and long-press listeners.
        photoView.setOnClickListener(PhotoClickListener.create(this));
        photoView.setOnLongClickListener(PhotoLongClickListener.create(this, holder.item.path, folderPath));
        // Added at index 0 of the container's children; the same root view is removed again in
        // destroyItem.
        container.addView(rootView, 0);
        return holder;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root view stored in the holder, which is the one instantiateItem added.
        container.removeView(((PageViewHolder) object).view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Either the page's root view or its zoomable image view counts as belonging to this
        // holder.
        return view.equals(((PageViewHolder) object).imageView) || view.equals(((PageViewHolder) object).view);
    }

    @Override
    public final int getCount() {
        return files.getItemCount();
    }

    @Override
    public final int getItemPosition(Object object) {
        // A removed item's page is destroyed on notifyDataSetChanged; otherwise its current index
        // moves it.
        int position = files.indexOf(((PageViewHolder) object).item.path);
        // For example, if the item's path is no longer in the grid, indexOf gives -1 and
        // POSITION_NONE is returned; if an earlier deletion moved the item from 5 to 4, then 4 is
        // returned.
        return position == -1 ? POSITION_NONE : position;
    }

    /**
     * Per-page record of the root view, both display views, the item shown and the play button,
     * kept so that later callbacks can reach them without searching the layout again.
     */
    final class PageViewHolder {
        View view;
        SubsamplingScaleImageView imageView;
        ImageView videoThumbnail;
        MediaItem item;
        View playButton;
    }

}
