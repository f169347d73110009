/*
 * RecyclerView adapter that shows each MediaItem folder as a cover image, a name and a photo
 * count. It reads the list given to its constructor directly, so the owner fills that list and
 * calls notifyDataSetChanged. Row clicks are forwarded to the FolderClickListener with the bound
 * folder.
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
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public final class FolderGridAdapter extends RecyclerView.Adapter {

	private final List<MediaItem> folders;
	private Activity activity;
	final FolderGridAdapter.FolderClickListener listener;

	public FolderGridAdapter(Activity activity, List<MediaItem> results, FolderGridAdapter.FolderClickListener listener) {
        this.activity = activity;
        this.folders = results;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.folders.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        final MediaItem folder = folders.get(position);
        // Album entries get the localized "album" label plus a colon before their name; plain
        // folders show the name alone.
        if (folder.sortMode == MediaItem.SortMode.ALBUM) {
            holder.nameView.setText(activity.getString(R.string.album) + ": " + folder.mimeType);
        } else {
            holder.nameView.setText(folder.mimeType);
        }
        // A new listener is set on every bind, so a recycled row always reports the folder it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderClicked(folder);
            }
        });
        // The signature adds getKeyedUri to Glide's cache key, so a different key value forces a
        // fresh load instead of a cached image. A 20%-size thumbnail is shown while the full image
        // loads. Folders without a uri get the default trip drawable.
        if (folder.uri != null) {
            ((ImageRequests) Glide.with(activity)).load(folder.uri).signature(new ObjectKey(folder.getKeyedUri())).thumbnail(0.2f).into(holder.coverView);
        } else {
            Glide.with(activity).asDrawable().load(R.drawable.trip_default).into(holder.coverView);
        }
        // mediaType serves both to pick the plural form and as the number formatted into it, e.g.
        // 1 selects the singular text.
        holder.countView.setText(activity.getResources().getQuantityString(R.plurals.bucket_photo_count,
                folder.mediaType, folder.mediaType));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_folder, parent, false);
	    return new FolderGridAdapter.FolderViewHolder(view);
    }

    /**
     * Caches the row's child views once per inflation so binding does not repeat findViewById.
     */
    public final class FolderViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final ImageView coverView;
        public final TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.name);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            countView = (TextView) itemView.findViewById(R.id.image_count);
        }
    }


    /**
     * Callback that receives the folder of the row that was tapped.
     */
    public interface FolderClickListener {
	    void onFolderClicked(MediaItem item);
    }
}
