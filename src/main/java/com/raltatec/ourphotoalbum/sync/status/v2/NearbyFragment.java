/*
 * Shows whether Wi-Fi is on, using the shared working or not-working text, and shows a suggestions
 * group only when it is off. refresh reads the state fresh from SyncStatusObserver.isWifiEnabled
 * rather than from the event payload. It runs on each resume and on every SyncingEvent received
 * while the fragment is resumed.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.events.SyncingEvent;

public final class NearbyFragment extends Fragment
    implements EventBus.TypedSubscriber {

  private TextView statusText;

  private View root;

  private ViewGroup suggestionsGroup;

  private void refresh() {
    // Any state except disabled counts as enabled, so an enabling or disabling transition already
    // shows as working.
    boolean status = SyncStatusObserver.isWifiEnabled();
    SyncStatusText.setStatusText(status, statusText, getActivity());
    if (status) {
      suggestionsGroup.setVisibility(View.GONE);
    } else {
      suggestionsGroup.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onEvent(String topic, Event payload) {
    // The payload is ignored because refresh reads the current state itself.
    refresh();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.sync_nearby_layout, container, false);

    statusText = (TextView) root.findViewById(R.id.nearby_status);
    suggestionsGroup = (ViewGroup) root.findViewById(R.id.suggestions_group);
    return root;
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBusProvider.getInstance()
        .unsubscribeType(SyncingEvent.class, this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribing here and unsubscribing in onPause limits events to the time the fragment is
    // resumed, when the views found in onCreateView exist.
    EventBusProvider.getInstance()
        .subscribeType(SyncingEvent.class, this);
    refresh();
  }

}
