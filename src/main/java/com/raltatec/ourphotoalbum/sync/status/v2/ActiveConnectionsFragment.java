/*
 * Lists the devices the share tracker still has pending, each paired with its completion, in a
 * RecyclerView, or shows the empty view when there are none. The list is rebuilt by refresh. That
 * runs when the view is created, on each resume, and on each ShareManager.ShareMessage event
 * delivered while the fragment is resumed. The subscription is taken in onResume and dropped in
 * onPause. refresh reads the tracker on the calling thread and posts only the view changes to the
 * UI thread.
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
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.sync.status.ShooterShareAdapter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ActiveConnectionsFragment extends Fragment
    implements EventBus.TypedSubscriber {

  RecyclerView connectedList;

  private void refresh() {
    // Stops once the fragment is detached or its activity is closing, because getActivity() and
    // the views cannot be used then.
    if (!isAdded() || getActivity().isFinishing()) {
      return;
    }

    ShareManager tracker = ComponentProvider.getTracker();
    Set<String> devices = tracker.getPending();

    // The map keeps the tracker's iteration order for rows. Keys are whatever findByMac returns
    // for each device id. Devices with no completion are left out, and two ids that resolve to the
    // same key leave only the later one.
    final Map map = new LinkedHashMap<>();
    ShooterService shooterService = new ServiceLocator().getImageRepository();
    for (String device : devices) {
      DeviceCompletion completion = tracker.getCompletion(device);

      if (completion != null) {
        map.put(shooterService.findByMac(device), completion);
      }
    }

    // The view changes are posted to the UI thread because refresh is reached from bus callbacks
    // as well as from lifecycle methods.
    getActivity().runOnUiThread(() -> {
      if (map.isEmpty()) {
        getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        connectedList.setVisibility(View.GONE);
      } else {
        getActivity().findViewById(R.id.empty).setVisibility(View.GONE);
        connectedList.setVisibility(View.VISIBLE);
        // Each refresh sets a fresh adapter over the new map instead of updating the old one.
        connectedList
            .setAdapter(new ShooterShareAdapter(getActivity(), map));
        connectedList.addItemDecoration(new DividerItemDecoration(getActivity(),
            DividerItemDecoration.VERTICAL));
      }
    });
  }

  @Override
  public void onEvent(String topic, Event payload) {
    refresh();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layout = inflater
        .inflate(R.layout.sync_active_connections_layout, container, false);

    // This is the only place connectedList is assigned, so refresh depends on onCreateView having
    // run first. onViewCreated and onResume both come after it.
    connectedList = (RecyclerView) layout.findViewById(R.id.connected_shooters);

    return layout;
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBusProvider.getInstance()
        .unsubscribeType(ShareManager.ShareMessage.class, this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Subscribing before the refresh means a change that arrives during the refresh still triggers
    // another pass.
    EventBusProvider.getInstance()
        .subscribeType(ShareManager.ShareMessage.class, this);

    refresh();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills the list as soon as the view exists, before onResume subscribes.
    refresh();
  }

}
