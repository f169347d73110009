/*
 * Builds a two-column grid of media folders on the device. onCreateView creates the empty
 * `folders` list and the adapter that shares it, so it must run before onActivityCreated, which
 * fills that list. onActivityCreated merges image and video buckets and sorts them. It then
 * collapses folders under AppConfig.picturesPath into one album entry per base name, skipping
 * names that are aliases of a trip still in the database, and removes the other folders there.
 * Clicking a folder opens GridActivity for that folder's path.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.fs.aliasing.LocalAliasRepository;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.MediaUtils;
import com.raltatec.ourphotoalbum.db.service.TripDBService;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BucketGridFragment extends android.support.v4.app.Fragment implements FolderGridAdapter.FolderClickListener {

	List<MediaItem> folders;
	FolderGridAdapter adapter;

	@Override
	public void onFolderClicked(MediaItem folder) {
		// The folder's mimeType field holds the display name here, so it is passed as the screen
		// title.
		final Intent intent = new Intent(getActivity(), GridActivity.class)
				.putExtra("Photos Path", folder.path)
				.putExtra("Title", folder.mimeType);
		// Only album entries ask GridActivity to recurse, since one album entry stands for several
		// sibling folders.
		if (folder.sortMode == MediaItem.SortMode.ALBUM) {
			intent.putExtra("Recurse", true);
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	    final Activity activity = getActivity();
	    // Stops early when the fragment is detached, has no view, or its activity is closing, so
	    // no query or UI post happens on a dying screen.
	    if (activity == null || getView() == null || (activity.isFinishing())) {
		    return;
        }

	    final List<MediaItem> bucketsGalleryWise = MediaUtils.imageLoader.queryBuckets(getContext());
	    List<MediaItem> mediaStoreFolders = MediaUtils.videoLoader.queryBuckets(getContext());

	    // Merge both sources, summing the counts of folders found in both
	    for (MediaItem folder : mediaStoreFolders) {
		    // indexOf matches through MediaItem's equals. A video bucket equal to an image bucket
		    // adds its mediaType count to the existing entry instead of adding a duplicate.
		    int index = bucketsGalleryWise.indexOf(folder);
			if (index == -1) {
				bucketsGalleryWise.add(folder);
			} else {
				MediaItem existing = bucketsGalleryWise.get(index);
				existing.mediaType = existing.mediaType + folder.mediaType;
			}
	    }

	    // Sorts in reverse of MediaItem's natural ordering. The first folder met per album name
	    // below is therefore the one that becomes the album entry.
	    Collections.sort(bucketsGalleryWise, Collections.reverseOrder());
        Map<String, MediaItem> fullPathGalleryNames = new HashMap<>();
		LocalAliasRepository aliasRepos = AliasSource.TripAliasing.getRepository();
		TripDBService service = new TripDatabase().service;
		// Group the app's picture folders that belong to no existing trip into one album entry per name
		for (int i=0; i<bucketsGalleryWise.size(); i++) {
			MediaItem folder = bucketsGalleryWise.get(i);
			if (folder.path.contains(AppConfig.picturesPath)) {
				String bucketName = folder.mimeType;
				// Strips the last " - " suffix: "Paris - Day 2" becomes "Paris", and "A - B - C"
				// becomes "A - B".
				if (bucketName.contains(" - ")) {
					bucketName = bucketName.substring(0, bucketName.lastIndexOf(" - "));
				}
				LocalAlias alias = aliasRepos.findByAlias(bucketName);
				// Folders whose base name is an alias of a trip that still exists stay unmarked,
				// so the removal loop below drops them from the grid.
				if (alias != null && service.findByGeneratedId(alias.getId()) != null) {
					continue;
				}
				// Builds the album key by cutting the path just before the first occurrence of the
				// base name, then appending the name. For example, "/x/Paris - Day 2" gives
				// "/x/Paris".
				String pathFull = folder.path.substring(0, folder.path.indexOf(bucketName)) + bucketName;
				MediaItem existing = fullPathGalleryNames.get(pathFull);
				// The first folder for a key is renamed and marked ALBUM. Later folders only add
				// their count to it and stay unmarked, so they are removed below.
				if (existing == null) {
					folder.mimeType = bucketName;
					folder.sortMode = MediaItem.SortMode.ALBUM;
					fullPathGalleryNames.put(pathFull, folder);
				} else {
					existing.mediaType = existing.mediaType + folder.mediaType;
				}
			}
		}
		// Uses an explicit Iterator so entries can be removed while traversing without a
		// ConcurrentModificationException.
		for (Iterator<MediaItem> iterator = bucketsGalleryWise.iterator(); iterator.hasNext(); ) {
			MediaItem folder = iterator.next();
			if (folder.path.contains(AppConfig.picturesPath)
					&& folder.sortMode != MediaItem.SortMode.ALBUM) {
				iterator.remove();
			}
		}

	    // The list is cleared and refilled in place rather than replaced, because the adapter
	    // holds this same list object.
	    activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				folders.clear();
				folders.addAll(bucketsGalleryWise);
				adapter.notifyDataSetChanged();
			}
		});
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_bucket_grid, container, false);
		final RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.list);
		// Grid with two columns.
		listView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		folders = new ArrayList<>();
		adapter = new FolderGridAdapter(getActivity(), folders, this);
		listView.setAdapter(adapter);
		return rootView;
	}
}
