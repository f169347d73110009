/*
 * Hosts a trip's details and an editor over them, and reacts to bus events. TripDetailsFragment is
 * added to frame_layout under the tag "trip details"; onTripEdited replaces it with a
 * TripEditFragment on the back stack and sets showingSync, which routes back presses to the
 * editor's confirmClose and mutes trip events until onEditFinished clears it. Subscriptions to
 * ItemAction and TripAction start in onCreate and end in onDestroy.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ItemAction;
import com.raltatec.ourphotoalbum.message.events.TripAction;

public class TripDetailsActivity extends BaseToolbarActivity
    implements EventBus.TypedSubscriber, EventBus.TopicSubscriber,
    TripDetailsFragment.TripChangeCallback,
    TripEditFragment.TripEditCallback {

  private TripEditFragment syncFragment;
  TripDetailsFragment detailsFragment;
  boolean showingSync = false;
  private String tripId;

  @Override
  public final void onEvent(final Event event) {
    if (event instanceof ItemAction) {
      switch ((ItemAction) event) {
        case update:
        case delete:
        case syncStatusChanged:
          detailsFragment.refreshTrip(false);
          return;
        case create:
          return;
        default:
          Log.e("TRIP_DETAIL", "Unhandled case " + event);
      }
    }
  }

  @Override
  public final void onEvent(String tripId, final Event event) {
    if (showingSync) {
      return;
    }
    // Non-trip events and events for any other trip are dropped before anything is posted.
    if (!(event instanceof TripAction) || !tripId.equals(this.tripId)) {
      return;
    }
    // The switch touches fragments and shows a dialog, which must happen on the UI thread, so it
    // is posted there.
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        switch ((TripAction) event) {
          case tripCreate:
          case syncStatusChanged:
            return;
          case tripUpdate:
            detailsFragment.refreshTrip(true);
            return;
          case tripDelete:
            AlertDialog.Builder builder = new AlertDialog.Builder(TripDetailsActivity.this);
            // Not cancelable, so pressing OK, with the listener from FinishClickListener.create,
            // is the only way to close the dialog.
            builder.setMessage(R.string.trip_deleted_message)
                .setPositiveButton(
                    android.R.string.ok,
                    FinishClickListener.create(TripDetailsActivity.this))
                .setCancelable(false)
                .show();
            return;
          default:
            Log.e("TRIP_DETAIL", "Unhandled case " + event);
            return;
        }
      }
    });
  }

  @Override
  public final void onTripEdited() {
    syncFragment = new TripEditFragment();
    syncFragment.listener = this;
    showingSync = true;
    FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
    fragTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    fragTransaction.replace(R.id.frame_layout, syncFragment);
    // The back stack entry lets super.onBackPressed in onEditFinished pop the editor and bring the
    // details back.
    fragTransaction.addToBackStack(null);
    fragTransaction.commitAllowingStateLoss();
  }

  @Override
  public final void onEditFinished() {
    showingSync = false;
    // The flag is cleared before popping so later back presses and trip events reach the details
    // screen again; calling super skips this class's onBackPressed and its confirmClose.
    super.onBackPressed();
  }

  @Override
  public void onBackPressed() {
    if (showingSync) {
      syncFragment.confirmClose();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tripId = getIntent().getStringExtra("generated trip id");
    setContentView(R.layout.trip_details_activity);
    detailsFragment =
        (TripDetailsFragment) getSupportFragmentManager().findFragmentByTag("trip details");
    if (detailsFragment == null) {
      detailsFragment = new TripDetailsFragment();
      FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
      fragTransaction.add(R.id.frame_layout, detailsFragment, "trip details");
      fragTransaction.commitAllowingStateLoss();
    }
    // Set on every create, including for a restored fragment, which would otherwise not have this
    // activity as its callback.
    detailsFragment.callback = this;
    Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    // If the editor was on top when the activity was recreated, its listener and showingSync are
    // restored so back presses still go through confirmClose.
    if (shown instanceof TripEditFragment) {
      syncFragment = (TripEditFragment) shown;
      syncFragment.listener = this;
      showingSync = true;
    }
    EventBusProvider.getInstance().subscribeType(ItemAction.class, this);
    EventBusProvider.getInstance().subscribeType(TripAction.class, this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusProvider.getInstance().unsubscribeType(ItemAction.class, this);
    EventBusProvider.getInstance().unsubscribeType(TripAction.class, this);
  }

  @Override
  public void onPostCreate(Bundle instanceState) {
    super.onPostCreate(instanceState);
    getSupportActionBar().setTitle(R.string.album_edit);
  }
}
