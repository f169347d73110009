/*
 * Click handler for a trip row that shows or hides the row's nested shooter list and adds or
 * removes the trip id in TripStatusAdapter's static expandedTrips set, so that rebinding the row
 * restores the same state. Each expand builds a new TripShooterAdapter from the shared SyncStatus.
 */
package com.raltatec.ourphotoalbum.sync.status;

import android.view.View;

import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.Map;

final class TripClickListener implements View.OnClickListener {
    private final TripStatusAdapter.TripViewHolder viewHolder;
    /**
     * The entry is raw, and its key is cast to TripBO when clicked.
     */
    private final Map.Entry entry;
    private final SyncStatus statusData;

    private TripClickListener(TripStatusAdapter.TripViewHolder viewHolder, Map.Entry entry, SyncStatus statusData) {

        this.viewHolder = viewHolder;
        this.entry = entry;
        this.statusData = statusData;
    }

    public static View.OnClickListener create(TripStatusAdapter.TripViewHolder viewHolder, Map.Entry entry, SyncStatus statusData) {
        return new TripClickListener(viewHolder, entry, statusData);
    }

    @Override
    public void onClick(View v) {
        // The list's current visibility decides the direction of the toggle.
        if (viewHolder.shooterList.getVisibility() == View.VISIBLE) {
            viewHolder.shooterList.setVisibility(View.GONE);
            TripStatusAdapter.expandedTrips.remove(((TripBO)entry.getKey()).getId());
        } else {
            viewHolder.shooterList.setVisibility(View.VISIBLE);
            // A new adapter is built on each expand, so the counts come from the current
            // SyncStatus.
            viewHolder.shooterList.setAdapter(new TripShooterAdapter(viewHolder.itemView.getContext(),
                    statusData, (TripBO)entry.getKey()));
            TripStatusAdapter.expandedTrips.add(((TripBO)entry.getKey()).getId());
        }

    }
}
