/*
 * Shows the known shooters in a RecyclerView. Without a trip id it lists all shooters. With one,
 * it lists only those not already in that trip and not this device. loadShooters reads the
 * database, drops shooters with no sync id, puts this device's shooter first, and then swaps the
 * new list into the adapter's shared list on the UI thread. Loading happens when the activity is
 * created, on every resume, and on each ItemAction event. Events are received only between
 * onResume and onPause.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.DAOFactory;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ItemAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.shooter.ShooterIndex;
import com.raltatec.ourphotoalbum.shooter.ShooterServiceImpl;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;
import com.raltatec.ourphotoalbum.ui.shooters.disco.DiscoverActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ShooterListFragment extends Fragment implements ViewPager.OnPageChangeListener, EventBus.TypedSubscriber  {
    /**
     * Read from the host activity's intent in onCreateView. It selects the trip adapter and the
     * trip filtering in loadShooters.
     */
    String tripId;
    /**
     * Must be set before onCreateView, since it is passed to the adapter only there.
     */
    public boolean showDetails;
    ShooterAdapter adapter;
    /**
     * Created in onCreateView and shared by reference with the adapter. loadShooters replaces its
     * contents instead of the list itself.
     */
    List<Shooter> shooters;
    private TextView searchNearbyButton;
    private TextView inviteButton;
    /**
     * Shown when the loaded list is empty and hidden otherwise.
     */
    View emptyView;
    /**
     * Replaced with a new instance on every load, each on a fresh DAO session.
     */
    private ShooterServiceImpl shooterRepository;

    /**
     * Rebuilds the list from the database. It may run several times, so each run replaces the
     * whole contents.
     */
    private void loadShooters() {
        final Activity activity = getActivity();
        // Skips loading once the fragment is detached, has no view yet, or its activity is
        // finishing, because the UI step below needs both the activity and the views.
        if (activity == null || getView() == null || activity.isFinishing()) {
            return;
        }

        shooterRepository = new ShooterServiceImpl(DAOFactory.instance().newSession());
        final List<Shooter> allOtherShooters;
        if (tripId == null) {
            allOtherShooters = this.shooterRepository.getAllShooters();
        } else {
            // Collects the trip's shooters into an index so each candidate can be checked against
            // it.
            final Collection<Shooter> tripShooters = shooterRepository.tripDBService.findByGeneratedId(tripId).getAllIntermediateShooters();
            final ShooterIndex ignoreIndex = new ShooterIndex();
            // Each trip shooter is added once, to both the list and the by-MAC map, so
            // containsShooter can match candidates.
            for (final Shooter tripShooter : tripShooters) {
                if (!ignoreIndex.containsShooter(tripShooter)) {
                    ignoreIndex.shooters.add(tripShooter);
                    ignoreIndex.shootersByMac.put(tripShooter.getMacAddr(), tripShooter);
                }
            }
            allOtherShooters = new ArrayList<>();
            for (final Shooter shooter : shooterRepository.getAllShooters()) {
                // Trip mode skips this device's own shooter.
                if (DeviceIds.getDeviceId().equals(shooter.getMacAddr())) continue;
                if (!ignoreIndex.containsShooter(shooter)) {
                    allOtherShooters.add(shooter);
                }
            }
            // Refreshes proximity status only for the trip candidates. ShooterAdapter then shows
            // it next to the device name.
            shooterRepository.updateProximityStatuses(allOtherShooters);
        }

        // Holds this device's shooter if the loop below finds it. That can happen only in
        // all-shooters mode, because trip mode already skipped it.
        Shooter shooter = null;

        // Drop shooters without a sync id and move this device's shooter to the top
        final Iterator<Shooter> iterator = allOtherShooters.iterator();
        while (iterator.hasNext()) {
            final Shooter next = iterator.next();
            if (next.getSyncthingId() == null) {
                iterator.remove();
            } else {
                if (DeviceIds.getDeviceId().equals(next.getMacAddr())) {
                    iterator.remove();
                    shooter = next;
                }
            }
        }
        if (shooter != null) {
            // Puts this device's shooter at index 0, so it is the first row.
            allOtherShooters.add(0, shooter);
        }

        // Posts the list swap to the UI thread, or runs it at once if already there, because views
        // and adapter data must change on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The list is cleared and refilled in place because the adapter holds this same
                // list object.
                shooters.clear();
                shooters.addAll(allOtherShooters);
                if (shooters.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                }
                // A full refresh, since the whole list may have changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onEvent(final String s, final Event event) {
        // Any create, update, or delete ItemAction triggers a full reload. Other events are
        // ignored.
        if (event instanceof ItemAction) {
            switch ((ItemAction) event) {
                case create:
                case update:
                case delete:
                    this.loadShooters();
                    break;
            }
        }
    }

    @Override
    public final void onPageSelected(final int n) {
    }

    @Override
    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }

    /**
     * First load, once the activity exists and the view has been created.
     */
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        this.loadShooters();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_shooter_list, viewGroup, false);
        // Reads the trip id from the activity's intent, the same extra ShooterListActivity uses to
        // pick its mode.
        tripId = getActivity().getIntent().getStringExtra("generated trip id");
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        final Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.shooters = new ArrayList<Shooter>();
        // Trip mode uses TripShooterAdapter, which turns a tap into "add to album" instead of
        // opening a profile.
        this.adapter = (tripId == null) ?
                new ShooterAdapter(shooters, this.getActivity(), showDetails) :
                new TripShooterAdapter(tripId, shooters, this.getActivity(), showDetails);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_id);

        inviteButton = (TextView) view.findViewById(R.id.button_invite_via_link);
        searchNearbyButton = (TextView) view.findViewById(R.id.button_search_nearby);
        // Hides the whole invite row, not just the button, when there is no trip to invite to.
        if (tripId == null) {
            ((View)inviteButton.getParent()).setVisibility(View.GONE);
        }
        // Looks up the trip by tripId at click time and shares its invite through the activity.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ServiceLocator serviceLocator = new ServiceLocator();
                final TripService contactRepo = serviceLocator.getContactRepository();
                final TripBO tripBO = contactRepo.getTrip(tripId);
                final TripInvite tripInvite = new TripInvite(tripBO);
                tripInvite.share(getActivity());
            }
        });
        searchNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens discovery with EXTRA_DISPLAY_KNOWN set to false.
                getActivity().startActivity(new Intent(getActivity(), DiscoverActivity.class).putExtra("EXTRA_DISPLAY_KNOWN", false));
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops receiving ItemAction events while paused. This pairs with the subscription in
        // onResume.
        EventBusProvider.getInstance().unsubscribeType(ItemAction.class, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made while away, such as in discovery, appear. It
        // then subscribes to events for live updates.
        this.loadShooters();
        EventBusProvider.getInstance().subscribeType(ItemAction.class, this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
