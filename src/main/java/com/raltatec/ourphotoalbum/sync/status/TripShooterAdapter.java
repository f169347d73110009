/*
 * Nested adapter listing one trip's shooters with their out-of-sync counts: the constructor turns
 * each MAC key in the trip's map into a Shooter through ShooterService.findByMac, and bindShooter
 * looks the count up again by the bound shooter's MAC and formats it with
 * SyncStatusFragment.formatOosCount.
 */
package com.raltatec.ourphotoalbum.sync.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.sync.status.v2.SyncStatusFragment;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterAdapter;

import java.util.ArrayList;

public final class TripShooterAdapter extends ShooterAdapter {
    private SyncStatus statusData;
    private TripBO trip;

    public TripShooterAdapter(Context context, SyncStatus statusData, TripBO trip) {
        super(new ArrayList<>(), context, false);
        ShooterService service = new ServiceLocator().getImageRepository();
        // The trip must have been added through addTripStatus, otherwise get returns null here.
        for (String shooterMac : statusData.shootersByTrip.get(trip).keySet()) {
            Shooter shooter = service.findByMac(shooterMac);
            // Shooters are added in the map's key order, which is the order of the rows.
            shooters.add(shooter);
        }
        this.statusData = statusData;
        this.trip = trip;
    }

    @Override
    public void bindExtras(ShooterViewHolder viewHolder) {
        // This list has no connect action, so the button is hidden.
        viewHolder.connectButton.setVisibility(View.GONE);
    }

    /**
     * Profiles are not opened from this list
     */
    @Override
    public void openProfile(ShooterViewHolder holder) {
    }

    @Override
    public void bindShooter(ShooterViewHolder viewHolder, int position) {
        super.bindShooter(viewHolder, position);
        // The lookup uses getMacAddr of the shooter bound by super, so it finds a count only when
        // that value matches the key in the map.
        Integer oosCount = statusData.shootersByTrip.get(trip).get(viewHolder.shooter.getMacAddr());
        viewHolder.status.setText(SyncStatusFragment.formatOosCount(oosCount));
        viewHolder.status.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder must be a ShooterViewHolder, or the cast throws.
        bindShooter((ShooterViewHolder) holder, position);
    }
}
