/*
 * Hosts SyncStatusFragment and opens SyncDetailsActivity from four click handlers. Each handler
 * passes a different code under the sync_detail extra: 1 for nearby, 3 for pending, 4 for recently
 * synced and 5 for active connections.
 */
package com.raltatec.ourphotoalbum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.sync.status.v2.SyncDetailsActivity;
import com.raltatec.ourphotoalbum.sync.status.v2.SyncStatusFragment;

public class SyncStatusActivity extends BaseToolbarActivity {

  /**
   * These public methods take a View, matching the signature Android uses for onClick attributes
   * in layouts.
   */
  public void pendingSyncClick(View view){
    startActivity(new Intent(SyncStatusActivity.this, SyncDetailsActivity.class).putExtra(
        "com.raltatec.ourphotoalbum.sync_detail", 3
    ));
  }

  public void recentlySyncedClick(View view){
    startActivity(new Intent(SyncStatusActivity.this, SyncDetailsActivity.class).putExtra(
        "com.raltatec.ourphotoalbum.sync_detail", 4
    ));
  }

  public void nearbyClick(View view) {
    startActivity(new Intent(SyncStatusActivity.this, SyncDetailsActivity.class).putExtra(
        "com.raltatec.ourphotoalbum.sync_detail", 1
    ));

  }

  public void activeConnectionsClick(View view) {
    startActivity(new Intent(SyncStatusActivity.this, SyncDetailsActivity.class).putExtra(
        "com.raltatec.ourphotoalbum.sync_detail", 5
    ));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base);
    // Only a fresh start adds the fragment; on recreation the fragment manager restores it.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_frame, new SyncStatusFragment())
          .commit();
    }

  }


}
