/*
 * Summary screen with four status lines: nearby sync, pending trips, recently synced photos and
 * active device connections. onResume subscribes to TripAction, ShareManager.ShareMessage and
 * SyncingEvent on the event bus and registers for shared preference changes, then fills all four
 * lines. onPause undoes each registration. Each event type refreshes only its own line, posted to
 * the UI thread, and any preference change refreshes the nearby line. The view fields are set in
 * onCreateView, so the refresh methods rely on it having run.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.events.SyncingEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.sync.RecentFiles;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.sync.status.SyncStatus;
import com.raltatec.ourphotoalbum.ui.AdvancedSettingsActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SyncStatusFragment
    extends Fragment
    implements SharedPreferences.OnSharedPreferenceChangeListener,
    EventBus.TypedSubscriber {

  View nearbyGroup;

  View powerSaverGroup;

  TextView nearbyStatus;

  View syncDisabledGroup;

  TextView enableButton;

  TextView pendingStatus;

  TextView recentStatus;

  TextView activeStatus;

  private SharedPreferences preferences;

  private View rootView;

  /**
   * Uses the singular string for exactly 1 and the formatted plural string otherwise. For example,
   * 3 gives sync_oos_multiple_photo formatted with 3. The Integer is unboxed for the comparison,
   * so it must not be null.
   */
  public static String formatOosCount(Integer count) {
    if (count == 1) {
      return AppConfig.app.getString(R.string.sync_oos_one_photo);
    }
    return AppConfig.app.getString(R.string.sync_oos_multiple_photo, count);
  }

  final void refreshNearby() {

    // Sync counts as enabled when the preference has never been set, because the default is true.
    boolean enabled = PreferenceManager.getDefaultSharedPreferences(getActivity())
        .getBoolean("com.raltatec.pref.sync", true);

    if (!enabled) {
      nearbyGroup.setVisibility(View.GONE);
      powerSaverGroup.setVisibility(View.GONE);
      syncDisabledGroup.setVisibility(View.VISIBLE);
      // Setting the listener each time sync is off replaces any earlier one instead of adding
      // another.
      enableButton.setOnClickListener((v) -> AdvancedSettingsActivity.enableSync(getContext()));
    } else {
      nearbyGroup.setVisibility(View.VISIBLE);
      syncDisabledGroup.setVisibility(View.GONE);
      powerSaverGroup.setVisibility(View.GONE);

      // The power saver group stays hidden in both branches. Only the Wi-Fi state decides the
      // nearby text.
      SyncStatusText.setStatusText(SyncStatusObserver.isWifiEnabled(), nearbyStatus,
          getActivity());
    }

  }

  final void refreshPending() {
    SyncStatus status = SyncManager.getInstance().fileSync.buildNeededStatus();
    // Zero total bytes shows none. Otherwise the line shows the number of trips in totalsByTrip,
    // for example 2 trips gives trip_count formatted with 2.
    if (status.totalBytes == 0) {
      pendingStatus.setText(R.string.none);
    } else {
      pendingStatus.setText(getString(R.string.trip_count, status.totalsByTrip.size()));
    }
  }

  final void refreshActive() {

    ShareManager tracker = ComponentProvider.getTracker();
    Set<String> devices = tracker.getPending();

    // Builds the same device-to-completion map as the active connections page, so this count
    // follows the same rules, and keys that resolve alike count once. Only the size is used.
    final Map map = new LinkedHashMap<>();
    ShooterService shooterService = new ServiceLocator().getImageRepository();
    for (String device : devices) {
      DeviceCompletion completion = tracker.getCompletion(device);

      if (completion != null) {
        map.put(shooterService.findByMac(device), completion);
      }
    }

    int count = map.size();
    if (count == 0) {
      activeStatus.setText(R.string.none);
    } else {
      activeStatus.setText(getString(R.string.device_count, count));
    }
  }

  @Override
  public void onEvent(String topic, Event payload) {
    // Events may still arrive after the fragment is detached. Touching the activity or views then
    // would fail.
    if (!isAdded() || getActivity().isFinishing()) {
      return;
    }

    // TripAction is compared by identity with its syncStatusChanged constant, so every other
    // TripAction value is ignored.
    if (payload instanceof TripAction
        && payload == TripAction.syncStatusChanged) {
      getActivity().runOnUiThread(() -> refreshPending());

    } else if (payload instanceof ShareManager.ShareMessage) {
      getActivity().runOnUiThread(() -> refreshActive());

    } else if (payload instanceof SyncingEvent) {
      getActivity().runOnUiThread(() -> refreshNearby());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater
        .inflate(R.layout.sync_status_list, container, false);
    nearbyGroup = rootView.findViewById(R.id.nearby_group);
    syncDisabledGroup = rootView.findViewById(R.id.sync_disabled_group);
    powerSaverGroup = rootView.findViewById(R.id.power_saver);
    nearbyStatus = (TextView) rootView.findViewById(R.id.nearby_status);
    enableButton = (TextView) rootView.findViewById(R.id.sync_enable_button);

    pendingStatus = (TextView) rootView.findViewById(R.id.pending_status);
    recentStatus = (TextView) rootView.findViewById(R.id.recent_status);
    activeStatus = (TextView) rootView.findViewById(R.id.active_status);

    // The preferences are fetched here because onResume and onPause register and unregister
    // through this field.
    preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBusProvider.getInstance()
        .unsubscribeType(TripAction.class, this);
    EventBusProvider.getInstance()
        .unsubscribeType(ShareManager.ShareMessage.class, this);
    EventBusProvider.getInstance()
        .unsubscribeType(SyncingEvent.class, this);

    // Unregistering here pairs with the registration in onResume, so the listener never runs while
    // the fragment is paused.
    preferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBusProvider.getInstance()
        .subscribeType(TripAction.class, this);
    EventBusProvider.getInstance()
        .subscribeType(ShareManager.ShareMessage.class, this);
    EventBusProvider.getInstance()
        .subscribeType(SyncingEvent.class, this);
    preferences.registerOnSharedPreferenceChangeListener(this);

    refreshNearby();
    refreshPending();

    // The recent line is computed only here, so it updates on resume and not on any event.
    int count = RecentFiles.getInstance().getRecent().size();
    if (count == 0) {
      recentStatus.setText(R.string.none);
    } else {
      recentStatus.setText(getString(R.string.photo_count, count));
    }

    refreshActive();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // A change to any key refreshes the nearby line, not only a change to the sync flag.
    refreshNearby();
  }

}
