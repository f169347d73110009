/*
 * Broadcast receiver that, on each intent it receives, reads the current Wi-Fi state and publishes
 * it as a SyncingEvent on the event bus. NearbyFragment and SyncStatusFragment receive it because
 * they subscribe to SyncingEvent by type. Those views also call isWifiEnabled directly.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.SyncingEvent;

public class SyncStatusObserver extends BroadcastReceiver {

  public static boolean isWifiEnabled() {
    WifiManager manager = (WifiManager) AppConfig.app
        .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // Only WIFI_STATE_DISABLED counts as off. Enabling, disabling, enabled and unknown all count
    // as on.
    return manager.getWifiState() != WifiManager.WIFI_STATE_DISABLED;

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent's own contents are not read. The state is queried fresh instead.
    boolean status = isWifiEnabled();
    EventBusProvider.getInstance()
        .publish("com.raltatec.ourphotoalbum.sync_status", new SyncingEvent(status));
  }
}
