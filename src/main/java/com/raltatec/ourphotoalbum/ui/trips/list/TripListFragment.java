/*
 * Shows the user's trips as cards in a RecyclerView, with trips whose ids are in sharedTripIds
 * moved to the top. refreshTrips reloads from the trip database and passes the reordered list to
 * TripsUpdateRunnable on the UI thread, which refills the list the adapter holds. A refresh runs
 * when the activity is created, on every resume, and on trip create, delete, update or sync-status
 * events; share-cancel events either change sharedTripIds or redraw a single card. A
 * pending-invitations menu item follows a count kept in the default SharedPreferences. TripAction
 * and ShareMessage subscriptions last from onResume to onPause, and the StatusEvent subscription
 * from menu creation to onDestroy.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.DAOFactory;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.StatusEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.trips.TripServiceImpl;
import com.raltatec.ourphotoalbum.ui.invite.AcceptInvitationActivity;
import com.raltatec.ourphotoalbum.ui.trips.create.TripCreateActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A fragment representing a list of Albums.
 */
public class TripListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        EventBus.TypedSubscriber, TripCardAdapter.OnTripSelectedListener {

    /**
     * Trip ids added or removed by share-cancel events in onEvent; refreshTrips places these trips
     * first.
     */
    private Set</* trip id */String> sharedTripIds = new HashSet<>();

    SharedPreferences preferences;

    TripCardAdapter adapter;

    /**
     * Same list instance the adapter was built with; updates must change it in place, as
     * TripsUpdateRunnable does, for the adapter to see them.
     */
    List<Trip> trips;

    View emptyView;

    /**
     * Null until the menu is created; until then updatePendingInvitesBadge does nothing.
     */
    private MenuItem pendingInvitesItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates only when the add-album item is absent, so a repeated menu build does not
        // duplicate the entries.
        if (menu.findItem(R.id.menu_add_album) == null) {
            inflater.inflate(R.menu.trip_list_menu, menu);
        }
        pendingInvitesItem = menu.findItem(R.id.menu_pending_invitations);
        updatePendingInvitesBadge();
        EventBusProvider.getInstance().subscribeType(StatusEvent.class, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_list, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Unregistered in onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.trips = new ArrayList<Trip>();
        adapter = new TripCardAdapter(getActivity(), trips, this);
        emptyView = view.findViewById(R.id.empty);
        view.findViewById(R.id.add_album).setOnClickListener(AddAlbumClickListener.create(this));
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged redraws a card in place without a
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("com.raltatec.pref.invite.pending.count")) {
            updatePendingInvitesBadge();
        }
    }

    private void updatePendingInvitesBadge() {
        if (pendingInvitesItem != null) {
            int count = preferences.getInt("com.raltatec.pref.invite.pending.count", 0);
            // A count of 0 or a missing key hides the item; otherwise a count such as 3 shows the
            // pending_invitations string formatted with 3.
            if (count == 0) {
                pendingInvitesItem.setVisible(false);
            } else {
                pendingInvitesItem.setVisible(true);
                pendingInvitesItem.setTitle(getString(R.string.pending_invitations, count));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        EventBusProvider.getInstance().unsubscribeType(StatusEvent.class, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshTrips();
    }

    private void refreshTrips() {
        final Activity activity = getActivity();
        // Skips the reload when there is no live activity or view to post the result to.
        if (activity == null || getView() == null || activity.isFinishing() ||
                isDetached()) {
            return;
        }
        TripServiceImpl tripService = new TripServiceImpl(DAOFactory.instance().newSession());
        // Copied into a new list so entries can be removed while iterating.
        List<Trip> fetchedTrips = new ArrayList<>(tripService.tripDbService
                .fetchTrips());
        List<Trip> sharedTrips = new ArrayList<>(sharedTripIds.size());
        // Stable partition: fetched [T1, T2, T3] with shared ids {T3, T1} gives [T1, T3, T2], so
        // shared trips keep their fetch order ahead of the rest.
        for (Iterator<Trip> iterator = fetchedTrips.iterator(); iterator.hasNext();) {
            Trip details = iterator.next();
            if (sharedTripIds.contains(details.getGeneratedId())) {
                sharedTrips.add(details);
                iterator.remove();
            }
        }
        fetchedTrips.addAll(0, sharedTrips);
        // The adapter's list is only changed on the UI thread, through this runnable.
        activity.runOnUiThread(TripsUpdateRunnable.create(this, fetchedTrips));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_album:
                startActivity(new Intent(getActivity(), TripCreateActivity.class));
                return true;
            case R.id.menu_pending_invitations:
                startActivity(new Intent(getActivity(), AcceptInvitationActivity.class));
                return true;
        }
        // Unhandled items are passed to the activity's handler.
        return getActivity().onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusProvider.getInstance().unsubscribeType(TripAction.class, this);
        EventBusProvider.getInstance().unsubscribeType(ShareManager.ShareMessage.class, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTrips();
        EventBusProvider.getInstance().subscribeType(TripAction.class, this);
        EventBusProvider.getInstance().subscribeType(ShareManager.ShareMessage.class, this);
    }

    @Override
    public void onTripSelected(Trip trip) {
        ServiceLocator serviceLocator = new ServiceLocator();
        // Resolves the card's generated id through the contact repository and opens the album grid
        // with that trip's id.
        TripBO tripBO = serviceLocator.getContactRepository().getTrip(trip.getGeneratedId());
        startActivity(new Intent(getActivity(), AlbumGridActivity.class)
                .putExtra("generated trip id", tripBO.getId()));
        getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Linear search over the displayed trips by generated id; returns the first matching position,
     * or -1 when none matches.
     */
    private int indexOfTrip(String tripId) {
        int index = -1;
        for (int i = 0; i < trips.size(); i++) {
            Trip details = trips.get(i);
            if (details.getGeneratedId().equals(tripId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public final void onEvent(String topic, Event event) {
        if (event instanceof TripAction) {
            TripAction tripAction = (TripAction) event;
            // Any other TripAction value is ignored.
            if (tripAction == TripAction.tripCreate || tripAction == TripAction.tripDelete ||
                    tripAction == TripAction.tripUpdate || tripAction == TripAction.syncStatusChanged) {
                refreshTrips();
            }
        } else if (event instanceof ShareManager.ShareMessage) {
            ShareManager.ShareMessage shareMessage = (ShareManager.ShareMessage) event;
            // Only cancelled shares are handled; other share states and other event types, such as
            // StatusEvent, fall through untouched.
            if (shareMessage.type == ShareManager.ShareState.STATE_CANCELLED) {
                DeviceCompletion completion = shareMessage.completion;
                adapter.refreshShares();
                // A shooter-directory completion without a trip directory removes the trip from
                // sharedTripIds and, if the id was present, re-sorts the whole list; otherwise
                // only that trip's card is redrawn, when it is found.
                if (completion.shooterDir != null && completion.shooterDir.type == FileDetails.FileType.TRIP_SHOOTER) {
                    if (completion.tripDir == null && sharedTripIds.remove(completion.shooterDir.tripId)) {
                        refreshTrips();
                    } else {
                        int index = indexOfTrip(completion.shooterDir.tripId);
                        if (index >= 0) {
                            getActivity().runOnUiThread(ShooterDirChangedRunnable.create(this, index));
                        }
                    }
                }
                if (completion.tripDir != null) {
                    if (completion.tripDir.type == FileDetails.FileType.TRIP_SHOOTER) {
                        // Mirror case: a trip-directory completion without a shooter directory
                        // adds the trip id and re-sorts the list if the id was new; otherwise only
                        // the trip's card is redrawn.
                        if (completion.shooterDir == null && sharedTripIds.add(completion.tripDir.tripId)) {
                            refreshTrips();
                        } else {
                            int index = indexOfTrip(completion.tripDir.tripId);
                            if (index >= 0) {
                                getActivity().runOnUiThread(TripDirChangedRunnable.create(this, index));
                            }
                        }
                    }
                }
            }
        }
    }
}
