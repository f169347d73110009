/*
 * Shows recently synced files with the last path from RecentFiles first, and opens a tapped file
 * full screen. The adapter is built over the items list. loadTrips replaces the adapter's contents
 * with entries made from RecentFiles paths, and onListItemClick reads items by position. That
 * works because ArrayAdapter's clear and addAll change that same list.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.gallery.fullscreen.FullscreenActivity;
import com.raltatec.ourphotoalbum.sync.RecentFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyncListFragment extends ListFragment {

  ArrayAdapter adapter;

  private List<SyncFolderEntry> items;

  private RecentFiles syncStore;

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    SyncFolderEntry entry = items.get(position);
    // The trip id is passed as topic and is null for a file not recognised as part of a trip.
    startActivity(new Intent(getContext(), FullscreenActivity.class)
        .putExtra("topic", entry.tripId)
        .putExtra("imageFilePath", entry.path));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    items = new ArrayList<>();
    syncStore = RecentFiles.getInstance();
    adapter = new SyncFolderAdapter(getContext(), items);
    setListAdapter(adapter);
    getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
    setEmptyText("No files");
    // On first display loadTrips runs here and again in onResume.
    loadTrips();
  }

  @Override
  public void onResume() {
    super.onResume();
    loadTrips();
  }

  private void loadTrips() {
    // getActivity() is null once the fragment is detached, so the load stops here.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    List<String> paths = syncStore.getRecent();
    final List<SyncFolderEntry> entries = new ArrayList<>();
    for (String path : paths) {
      entries.add(new SyncFolderEntry(path));
    }
    // Reversing puts the last path returned by getRecent at the top.
    Collections.reverse(entries);

    getActivity().runOnUiThread(() -> {
      // Change notifications are held off during clear and addAll so the list redraws once, after
      // the final notifyDataSetChanged.
      adapter.setNotifyOnChange(false);
      adapter.clear();
      adapter.addAll(entries);
      adapter.setNotifyOnChange(true);
      adapter.notifyDataSetChanged();
    });
  }

}
