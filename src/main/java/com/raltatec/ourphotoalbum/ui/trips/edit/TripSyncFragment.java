/*
 * Shows whether one trip still has data waiting to sync. It loads the trip named by the intent's
 * trip id and adds it, with SyncManager's per-shooter needed counts, to a new SyncStatus. Based on
 * that status's totalBytes, it shows either the out-of-sync view with a per-shooter list or the
 * in-sync view.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.sync.status.TripShooterAdapter;
import com.raltatec.ourphotoalbum.sync.status.SyncStatus;

/**
 * Fragment showing an individual trip's sync status.
 *
 */

public final class TripSyncFragment extends Fragment {

    private TextView syncLabel;
    private RecyclerView shooterList;

    String tripId;
    View rootView;
    private View outOfSyncView;
    private View inSyncView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripId = getActivity().getIntent().getStringExtra("generated trip id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the parent's layout parameters
        // apply.
        rootView = inflater.inflate(R.layout.trip_sync_layout, container, false);

        outOfSyncView = rootView.findViewById(R.id.oos_view);
        inSyncView = rootView.findViewById(R.id.in_sync_view);

        shooterList = (RecyclerView) rootView.findViewById(R.id.oos_trip_shooter_list);
        shooterList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        syncLabel = (TextView) rootView.findViewById(R.id.card_trip_sync_label);


        ServiceLocator locator = new ServiceLocator();
        TripBO trip = locator.getContactRepository().getTrip(tripId);

        SyncStatus status = new SyncStatus();
        // A fresh SyncStatus takes this trip and the file sync's per-shooter counts for its id;
        // its totalBytes then picks the branch below.
        status.addTripStatus(trip, SyncManager.getInstance().fileSync.countNeededByShooter(trip.getId()));

        // Any positive total counts as out of sync. The in-sync view is hidden, and totalBytes
        // fills the label's format argument.
        if (status.totalBytes > 0) {
            inSyncView.setVisibility(View.GONE);
            outOfSyncView.setVisibility(View.VISIBLE);
            syncLabel.setText(getString(R.string.sync_pending_albums_label, status.totalBytes));

            // This TripShooterAdapter is the sync.status class, not the one TripDetailsFragment
            // uses from this package.
            TripShooterAdapter adapter = new TripShooterAdapter(rootView.getContext(), status, trip);
            shooterList.setAdapter(adapter);
        } else {
            // A zero total shows the in-sync view and leaves the shooter list without an adapter.
            inSyncView.setVisibility(View.VISIBLE);
            outOfSyncView.setVisibility(View.GONE);
        }

        return rootView;
    }
}
