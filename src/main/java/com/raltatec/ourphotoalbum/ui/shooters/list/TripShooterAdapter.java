/*
 * Adapter used when adding shooters to an existing trip. It hides each row's connect button and
 * turns a tap into a confirmation dialog. Confirming saves the shooter's MAC into the trip on a
 * background thread. It also removes the row at once from the shared list and shows a toast.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.trips.TripService;

import java.util.List;

public final class TripShooterAdapter extends ShooterAdapter {
    /**
     * The trip id loaded when the dialog opens and again when the addition is saved.
     */
    String tripId;

    public TripShooterAdapter(final String tripId, final List<Shooter> shooters, final Context context, final boolean showDetails) {
        super(shooters, context, showDetails);
        this.tripId = tripId;
    }

    @Override
    public final void bindExtras(final ShooterViewHolder holder) {
        // Runs after the base bind, so the connect button is always hidden in this list.
        holder.connectButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the base profile navigation. The tap asks whether to add this shooter to the trip.
     */
    @Override
    public final void openProfile(final ShooterViewHolder holder) {
        final Shooter shooter = holder.shooter;
        final ServiceLocator serviceLocator = new ServiceLocator();
        final TripService contactRepo = serviceLocator.getContactRepository();
        // This trip is used only for the dialog and toast text. The save reloads it separately.
        final TripBO trip = contactRepo.getTrip(tripId);

        // The message string is formatted with the shooter's display name and the trip name, then
        // parsed as HTML.
        new AlertDialog.Builder(context)
                .setTitle(R.string.add_shooter_to_album)
                .setMessage(Html.fromHtml(context.getString(R.string.add_shooter_to_album_message, shooter.getDisplayName(), trip.getName())))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Persist the new participant off the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                final ServiceLocator serviceLocator = new ServiceLocator();
                                final TripService contactRepo = serviceLocator.getContactRepository();
                                // Reloads the trip inside the thread so the addition is applied to
                                // the latest stored copy.
                                final TripBO trip = contactRepo.getTrip(tripId);
                                trip.getTripShooters().add(shooter.getMacAddr());
                                // The version is bumped after adding the MAC, and the trip is
                                // saved with this device's id, matching ShooterListActivity.
                                trip.setVersion(trip.getVersion() + 1L);
                                contactRepo.saveTrip(trip, DeviceIds.getDeviceId());
                            }
                        }).start();
                        // The position is taken before removal because notifyItemRemoved needs the
                        // old index. This also removes the row from the fragment's list, which is
                        // the same object.
                        final int indexOf = shooters.indexOf(shooter);
                        shooters.remove(shooter);
                        notifyItemRemoved(indexOf);
                        // The toast uses the trip name read when the dialog opened. It appears
                        // without waiting for the background save.
                        Toast.makeText(context, "Added \"" + shooter.getDisplayName() + "\" to " + trip.getName(), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

}
