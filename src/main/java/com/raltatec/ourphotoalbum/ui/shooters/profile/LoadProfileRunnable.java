/*
 * Reloads the shooter whose MAC address is in the activity's shooterMac from the image repository,
 * then fills the profile screen from it. The result goes into the activity's shooter and nameView
 * fields, which the dialog listeners and the event handler later use. ShooterProfileActivity posts
 * this through refreshProfile with runOnUiThread, so every view lookup and update here happens on
 * the UI thread.
 */
package com.raltatec.ourphotoalbum.ui.shooters.profile;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.ui.trips.list.TripListAdapter;

final class LoadProfileRunnable implements Runnable {

    private final ShooterProfileActivity activity;
    private LoadProfileRunnable(ShooterProfileActivity activity) {
        this.activity = activity;
    }
    final public static Runnable create(ShooterProfileActivity activity) {
        return new LoadProfileRunnable(activity);
    }

    @Override
    public final void run() {
        activity.shooter = new ServiceLocator().getImageRepository().findByMac(activity.shooterMac);
        String shooterName = activity.shooter.getDisplayName();
        activity.nameView = activity.findViewById(R.id.name);
        activity.nameView.setText(shooterName);
        TextView circleText = activity.findViewById(R.id.initials_circle);
        // The circle shows only the first character of the upper-cased display name, so "anna"
        // gives "A"; charAt(0) needs a non-empty name.
        circleText.setText(String.valueOf(shooterName.toUpperCase().charAt(0)));
        TextView photorId = activity.findViewById(R.id.photor_id);
        // Only the first four characters of the sync ID are shown, and substring(0, 4) needs an ID
        // at least four characters long.
        photorId.setText(activity.shooter.getSyncthingId().substring(0, 4));
        TextView textView = activity.findViewById(R.id.shared_albums_title);
        // The title's count is the number of trip-shooter links, turned into a string for the
        // format argument.
        textView.setText(activity.getString(R.string.shared_album_title, String.valueOf(activity.shooter.getTripShooters().size())));
        RecyclerView recyclerView = activity.findViewById(R.id.shooter_trip_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        // Each refresh sets a fresh adapter, so the trip list is rebuilt rather than updated in
        // place.
        recyclerView.setAdapter(new TripListAdapter(activity, activity.shooter));
    }
}
