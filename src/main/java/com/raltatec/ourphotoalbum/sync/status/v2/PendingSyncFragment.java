/*
 * Shows two lists of out-of-sync trips, built by SyncFileRepository: files this device still
 * needs, and files to send. A clear button resets those flags in the file store. syncService is
 * created in onCreate and both lists are found in onCreateView, so refresh needs both to have run.
 * It runs on resume and whenever a TripAction.syncStatusChanged event arrives while the fragment
 * is resumed.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.sync.service.SyncFileRepository;
import com.raltatec.ourphotoalbum.sync.status.SyncStatus;
import com.raltatec.ourphotoalbum.sync.status.TripStatusAdapter;

public final class PendingSyncFragment extends Fragment
    implements EventBus.TypedSubscriber {

  RecyclerView tripList;

  RecyclerView outgoingTripList;

  SyncFileRepository syncService;

  private void refresh() {
    if (!isAdded() || getActivity().isFinishing()) {
      return;
    }
    // Both statuses are built inside the posted runnable, so the repository queries run on the UI
    // thread.
    getActivity().runOnUiThread(() -> {
      showList(syncService.buildNeededStatus(), tripList);
      showList(syncService.buildSendStatus(), outgoingTripList);
    });

    int count = syncService.syncFileDao.countNeed();
    new StringBuilder("Sync: ").append(count);
  }

  private void showList(SyncStatus status, RecyclerView list) {
    // A status with zero total bytes counts as empty. Both lists toggle the same empty view, and
    // the outgoing list is handled second, so its result sets that view last.
    if (status.totalBytes == 0) {
      getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
      list.setVisibility(View.GONE);
    } else {
      getActivity().findViewById(R.id.empty).setVisibility(View.GONE);
      list.setVisibility(View.VISIBLE);
      list.setAdapter(new TripStatusAdapter(status));
      list.addItemDecoration(new DividerItemDecoration(getActivity(),
          DividerItemDecoration.VERTICAL));
    }
  }

  @Override
  public void onEvent(String topic, Event payload) {
    // The cast holds because this fragment subscribes only to TripAction.class. Any other
    // TripAction value is ignored.
    TripAction action = (TripAction) payload;
    if (action == TripAction.syncStatusChanged) {
      refresh();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    syncService = new SyncFileRepository();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layout = inflater
        .inflate(R.layout.sync_pending_sync_layout, container, false);

    tripList = (RecyclerView) layout.findViewById(R.id.oos_trip_list);
    outgoingTripList = (RecyclerView) layout
        .findViewById(R.id.oos_trip_list_outgoing);

    layout.findViewById(R.id.clear).setOnClickListener((v) -> {
      // Drop this device from the files it still needs, then move the
      // outgoing out-of-sync devices into the in-sync set.
      String deviceId = DeviceIds.getDeviceId();
      // Each needed file gets need cleared and this device's id removed from oosSync, then is
      // written back on its own.
      for (SyncFile file : syncService.syncFileDao.findByNeed()) {
        file.need = false;
        file.oosSync.remove(deviceId);
        syncService.syncFileDao.update(file);
      }
      for (SyncFile file : syncService.syncFileDao.findBySend()) {
        // Every device out of sync on a file to send is moved into inSync. For example, oosSync
        // {a,b} and inSync {c} become inSync {a,b,c} with oosSync empty.
        file.inSync.addAll(file.oosSync);
        file.oosSync.clear();
        syncService.syncFileDao.update(file);
      }
    });
    return layout;
  }

  @Override
  public void onPause() {

    super.onPause();
    EventBusProvider.getInstance()
        .unsubscribeType(TripAction.class, this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The refresh after subscribing fills both lists for the current state. Later updates come
    // through onEvent.
    EventBusProvider.getInstance()
        .subscribeType(TripAction.class, this);

    refresh();
  }
}
