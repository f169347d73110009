/*
 * Adapts ShooterAdapter to list a trip's participants: bindTrip looks up each MAC in the trip's
 * shooter list, refreshes their proximity statuses and redraws, and the bind overrides hide the
 * connect button and tag the trip owner with " (Admin)". Tapping a participant opens openProfile's
 * action list, whose entries depend on whether the shooter is this device and on
 * DeviceIds.matchesMyMac for the trip. bindTrip must run before rows are bound or tapped, since
 * bindShooter reads tripFolder and openProfile reads trip.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterAdapter;
import com.raltatec.ourphotoalbum.ui.shooters.profile.ShooterProfileActivity;

import java.util.ArrayList;

public final class TripShooterAdapter extends ShooterAdapter {
  Activity activity;
  TripBO trip;
  FileDetails tripFolder;

  public TripShooterAdapter(Activity activity) {
    super(new ArrayList<Shooter>(), activity, false);
    this.activity = activity;
  }

  final void bindTrip(TripBO trip, ServiceLocator locator) {
    this.trip = trip;
    tripFolder = FileDetails.forTripSettings(trip.getId());
    // Clearing first makes each bindTrip call replace the list; statuses are updated only after
    // every shooter is added, and notifyDataSetChanged comes last so rows draw the final state.
    shooters.clear();
    ShooterService shooterService = new ServiceLocator().getImageRepository();
    for (String shooterMac : trip.getTripShooters()) {
      shooters.add(shooterService.findByMac(shooterMac));
    }
    locator.getImageRepository().updateProximityStatuses(shooters);
    notifyDataSetChanged();
  }

  @Override
  public final void bindExtras(ShooterViewHolder holder) {
    holder.connectButton.setVisibility(View.GONE);
  }

  @Override
  public final void bindShooter(final ShooterViewHolder holder, int position) {
    super.bindShooter(holder, position);
    // The owner MAC is read from the FileDetails built in bindTrip, not from TripBO; a match turns
    // a row "Ann" into "Ann (Admin)".
    if (tripFolder.tripOwnerMac.equals(holder.shooter.getMacAddr())) {
      holder.name.setText(holder.name.getText() + " (Admin)");
    }
  }

  // The own entry only offers the profile; removal is offered only when
  // DeviceIds.matchesMyMac holds for the trip.
  @Override
  public final void openProfile(final ShooterViewHolder holder) {
    android.support.v7.app.AlertDialog.Builder builder =
        new android.support.v7.app.AlertDialog.Builder(context);
    final ArrayAdapter<ShooterAction> adapter =
        new ArrayAdapter<ShooterAction>(context, android.R.layout.simple_selectable_list_item);
    if (DeviceIds.getDeviceId().equals(holder.shooter.getMacAddr())) {
      adapter.add(ShooterAction.View_Profile);
    } else if (!DeviceIds.matchesMyMac(trip.getId())) {
      adapter.addAll(new ShooterAction[] {
          ShooterAction.Connect, ShooterAction.View_Profile
      });
    } else {
      adapter.addAll(ShooterAction.values());
    }

    builder
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // which indexes the adapter, so getItem maps the tap to the right action whichever
            // subset was added.
            ShooterAction action = adapter.getItem(which);
            switch (action) {
              case Connect:
                return;
              case View_Profile:
                activity.startActivity(
                    new Intent(activity, ShooterProfileActivity.class)
                        .putExtra("com.raltatec.shooter.mac",
                            holder.shooter.getMacAddr()));
                return;
              case Remove_From_Album:
                // Captured now because the holder may be rebound to another shooter by the time
                // the confirmation is answered.
                final Shooter shooter = holder.shooter;
                new AlertDialog.Builder(context)
                    .setTitle(R.string.remove_from_album)
                    .setMessage(
                        Html.fromHtml(
                            activity.getString(R.string.remove_from_album_message,
                                shooter.getName())))
                    .setPositiveButton(
                        android.R.string.yes, new DialogInterface.OnClickListener() {
                          @Override
                          public final void onClick(DialogInterface dialog, int which) {
                            new ServiceLocator().getContactRepository()
                                .removeShooter(trip.getId(),
                                    shooter.getMacAddr());
                          }
                        })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
                return;
              default:
                // Reached only if a ShooterAction is added without a case here.
                throw new AppException("Unhandled case " + action);
            }
          }
        })
        .setCancelable(true)
        .show();
  }

  static enum ShooterAction {
    View_Profile("View Profile"),
    Connect("Connect Directly"),
    Remove_From_Album("Remove from Album");

    private final String label;

    private ShooterAction(String label) {
      this.label = label;
    }

    /**
     * ArrayAdapter displays toString(), so the label is what the list shows.
     */
    @Override
    public final String toString() {
      return label;
    }
  }
}
