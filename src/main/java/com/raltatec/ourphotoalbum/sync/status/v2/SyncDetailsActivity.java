/*
 * Picks one sync status fragment from the intent's int extra, places it in the frame container,
 * and sets the toolbar title to match. The title is stored in onCreate and applied in
 * onPostCreate, after the base toolbar activity's own setup. turnOnWifi has the public
 * View-argument signature that an android:onClick handler needs. It asks the system to enable
 * Wi-Fi only when Wi-Fi is fully disabled.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;

/**
 * Hosts one sync detail page, chosen by the int extra "com.raltatec.ourphotoalbum.sync_detail", and
 * shows that page's title in the toolbar.
 */
public class SyncDetailsActivity extends BaseToolbarActivity {

  private String title;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setContentView(R.layout.sync_details_layout);

    android.support.v4.app.Fragment fragment = null;
    // The extra defaults to -1 when it is absent. The handled values are 1 for nearby, 3 for
    // pending, 4 for recently synced and 5 for active connections.
    int detailPage = getIntent().getIntExtra("com.raltatec.ourphotoalbum.sync_detail",
        -1);

    switch (detailPage) {
      case 1:
        fragment = new NearbyFragment();
        title = getString(R.string.sync_nearby);
        break;

      case 5:
        fragment = new ActiveConnectionsFragment();
        title = getString(R.string.active_connections);
        break;

      case 4:
        fragment = new SyncListFragment();
        title = getString(R.string.recently_synced);
        break;

      case 3:
        fragment = new PendingSyncFragment();
        title = getString(R.string.pending_sync);
        break;
    }

    // commitAllowingStateLoss commits even after the activity's state has been saved, accepting
    // that the transaction may not be restored.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.frame, fragment).commitAllowingStateLoss();

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getSupportActionBar().setTitle(title);
  }

  public void turnOnWifi(View view) {
    WifiManager manager = (WifiManager) getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    // Any state other than disabled, including enabling or unknown, leaves Wi-Fi untouched.
    if (manager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
      manager.setWifiEnabled(true);
    }
  }

}
