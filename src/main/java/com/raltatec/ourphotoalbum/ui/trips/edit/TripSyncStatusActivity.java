/*
 * Shows a TripSyncFragment for the trip whose id arrives in the "generated trip id" extra, and
 * titles the toolbar with that trip's name. onCreate stores the id before onPostCreate reads it to
 * look up the trip in the contact repository.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;

public class TripSyncStatusActivity extends BaseToolbarActivity {

  private String tripId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tripId = getIntent().getStringExtra("generated trip id");
    setContentView(R.layout.trip_sync_status_activity);
    FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
    // replace, rather than add, keeps a second fragment from stacking on the one the framework
    // restores after recreation.
    fragTransaction.replace(R.id.frame_layout, new TripSyncFragment()).commitAllowingStateLoss();
  }

  @Override
  public void onPostCreate(Bundle instanceState) {
    super.onPostCreate(instanceState);
    TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
    getSupportActionBar().setTitle(trip.getName());
  }
}
