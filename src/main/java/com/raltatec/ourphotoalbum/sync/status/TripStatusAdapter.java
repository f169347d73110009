/*
 * Top-level adapter for the sync status screen: one row per trip in SyncStatus.totalsByTrip,
 * showing its name, formatted out-of-sync total and cover thumbnail, plus a nested
 * TripShooterAdapter when the row is expanded. Expansion is kept by trip id in the static
 * expandedTrips set, shared with TripClickListener, so it survives rebinding and outlives any one
 * adapter instance. The rows are a snapshot of the map's entries taken in the constructor.
 */
package com.raltatec.ourphotoalbum.sync.status;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.sync.status.v2.SyncStatusFragment;
import com.raltatec.ourphotoalbum.trips.TripServiceImpl;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TripStatusAdapter extends RecyclerView.Adapter {

    /**
     * Copying the entries into a list allows lookup by position, in the map's insertion order.
     */
    private List<Map.Entry<TripBO, Integer>> tripEntries;
    private SyncStatus statusData;

    /**
     * Static, so every adapter instance shares the same expansion state.
     */
    static Set<String> expandedTrips = new HashSet<>();

    public TripStatusAdapter(SyncStatus statusData) {
        this.statusData = statusData;
        this.tripEntries = new ArrayList<>(statusData.totalsByTrip.entrySet());
    }

    @Override
    public int getItemCount() {
        return tripEntries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripViewHolder viewHolder = (TripViewHolder) holder;
        SyncStatus statusData = this.statusData;
        final Map.Entry<TripBO, Integer> entry = tripEntries.get(position);
        viewHolder.nameView.setText(entry.getKey().getName());
        // The out-of-sync total is shown in the dates field.
        viewHolder.datesView.setText(SyncStatusFragment.formatOosCount(entry.getValue()));
        // Rebinding restores expansion from the set, because recycled holders keep the visibility
        // of the last row they showed.
        if (expandedTrips.contains(entry.getKey().getId())) {
            viewHolder.shooterList.setVisibility(View.VISIBLE);
            viewHolder.shooterList.setAdapter(new TripShooterAdapter(viewHolder.itemView.getContext(), statusData, entry.getKey()));
        } else {
            viewHolder.shooterList.setVisibility(View.GONE);
        }
        // A new listener is made on each bind, capturing this holder and this row's entry.
        viewHolder.layoutView.setOnClickListener(TripClickListener.create(viewHolder, entry, statusData));
        // The first item returned, if there is one, becomes the cover.
        List<MediaItem> dateOfficial = TripServiceImpl.listTripFiles(entry.getKey().getId(), 1L);
        // When there are no files, no load starts and coverView keeps whatever it showed before.
        if (!dateOfficial.isEmpty()) {
            ((ImageRequests) Glide
                    .with(viewHolder.itemView.getContext()))
                    .load(dateOfficial.get(0).uri)
                    .thumbnail(0.2f)
                    .into(viewHolder.coverView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, so the view is inflated without being attached to
        // the parent.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sync_status_trip, parent, false);
        return new TripViewHolder(itemView);
    }

    final static class TripViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView datesView;
        final RecyclerView shooterList;
        final ImageView coverView;
        final View layoutView;
        final View itemView;

        public TripViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.trip_name);
            datesView = (TextView) itemView.findViewById(R.id.trip_dates);
            shooterList = (RecyclerView) itemView.findViewById(R.id.oos_trip_shooter_list);
            coverView = (ImageView) itemView.findViewById(R.id.trip_cover_pic);
            layoutView = itemView.findViewById(R.id.trip_layout);

            // The nested list gets its own vertical layout manager once per holder, which is
            // reused across binds.
            shooterList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }

}
