/*
 * Builds a participant picker with two lists: contacts from the image repository, and nearby
 * devices seen within the sync interval, extended live by ShooterHolder events from the event bus.
 * Every candidate goes through addShooters, which drops shooters lacking a syncthing id, those
 * whose MAC is in the "ignore" argument list, and this device. It then posts the matching adapter
 * change to the UI thread through the pair, delegate or toggle runnable. Both adapters must exist
 * before addShooters runs, because it scans them for MACs already listed. The hosting activity
 * reads the result through getSelectedShooters, which merges both lists' selections by MAC.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.shooter.ShooterHolder;
import com.raltatec.ourphotoalbum.shooter.discovery.NearbyShooterRepository;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AddParticipantsFragment extends Fragment implements EventBus.TypedSubscriber {

    /**
     * Immutable empty default, so contains() works without arguments; onCreateView replaces it
     * with a HashSet only when the "ignore" list is non-empty.
     */
    private Set<String> ignoredMacs = Collections.emptySet();

    private View rootView;

    private ListView nearbyList;

    private ListView contactList;

    /**
     * Both adapters are rebuilt in every onCreateView, so entries and selections do not survive a
     * view rebuild.
     */
    ShooterListAdapter contactAdapter;

    ShooterListAdapter nearbyAdapter;

    /**
     * Linear scan that returns the first adapter item with an equal MAC, or null when none
     * matches; the argument's MAC must be non-null because equals is called on it.
     */
    private static Shooter findMatchingShooter(Shooter shooter, ShooterListAdapter adapter) {
        Shooter contactShooter = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (shooter.getMacAddr().equals(adapter.getItem(i).getMacAddr())) {
                contactShooter = adapter.getItem(i);
                break;
            }
        }
        return contactShooter;
    }

    /** Puts the shooter at the top of the contact list. */
    void insertContactShooter(Shooter shooter) {
        contactAdapter.insert(shooter, 0);
    }

    /** Puts a nearby shooter at the top of the nearby list, preferring the matching contact when it has a syncthing id. */
    void insertNearbyShooter(Shooter contactShooter, Shooter shooter) {
        // A null contact, or one without a syncthing id, falls back to the discovered shooter.
        if (contactShooter != null && contactShooter.getSyncthingId() != null) {
            nearbyAdapter.insert(contactShooter, 0);
        } else {
            nearbyAdapter.insert(shooter, 0);
        }
    }

    void removeContactShooter(Shooter shooter) {
        contactAdapter.remove(shooter);
    }

    private void addShooters(List<Shooter> shooters, boolean isNearby) {
        for (Shooter shooter : shooters) {
            if (shooter.getSyncthingId() == null ||
                    ignoredMacs.contains(shooter.getMacAddr()) ||
                    DeviceIds.getDeviceId().equals(shooter.getMacAddr())) {
                // Skip shooters without a syncthing id, ignored ones and this device
                continue;
            }
            Shooter nearbyShooter = findMatchingShooter(shooter, nearbyAdapter);
            Shooter contactShooter = findMatchingShooter(shooter, contactAdapter);
            // A nearby shooter not yet in the nearby list gets a pair runnable with its contact
            // match, which may be null; a shooter that is also a listed contact additionally gets
            // a delegate runnable.
            if (isNearby) {
                if (nearbyShooter == null) {
                    getActivity().runOnUiThread(ShooterPairRunnable.create(this, contactShooter,
                            shooter));
                }
                if (contactShooter != null) {
                    getActivity().runOnUiThread(ShooterDelegateRunnable
                            .create(this, contactShooter));
                }
            } else {
                // Contacts are queued only when no contact with the same MAC is listed, so
                // repeated calls do not duplicate them.
                if (contactShooter == null) {
                    getActivity().runOnUiThread(ShooterToggleRunnable
                            .create(this, shooter));
                }
            }
        }
    }

    /**
     * Contacts are put after nearby entries, so the contact-list instance wins for a MAC selected
     * in both lists. For example, MAC X selected as nearby N and as contact C yields one entry, C.
     * The map's values view is returned.
     */
    public final Collection<Shooter> getSelectedShooters() {
        Map<String, Shooter> shooterMap = new HashMap<>();
        for (Shooter shooter : nearbyAdapter.selectedShooters) {
            shooterMap.put(shooter.getMacAddr(), shooter);
        }
        for (Shooter shooter : contactAdapter.selectedShooters) {
            shooterMap.put(shooter.getMacAddr(), shooter);
        }
        return shooterMap.values();
    }

    @Override
    public final void onEvent(String topic, Event event) {
        // The cast relies on onActivityCreated subscribing this fragment only to ShooterHolder.
        ShooterHolder holder = (ShooterHolder) event;
        // Events can arrive after the activity is gone, and addShooters needs getActivity() to
        // post to the UI thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            addShooters(Collections.singletonList(holder.shooter), true);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unsubscribeType in onDestroy.
        EventBusProvider.getInstance().subscribeType(ShooterHolder.class, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_participants_layout, container, false);
        contactList = (ListView) rootView.findViewById(R.id.contact_list);
        nearbyList = (ListView) rootView.findViewById(R.id.nearby_list);
        if (getArguments() != null) {
            List<String> ignoreList = getArguments().getStringArrayList("ignore");
            if (ignoreList != null && !ignoreList.isEmpty()) {
                ignoredMacs = new HashSet<>(ignoreList);
            }
        }
        nearbyAdapter = new ShooterListAdapter(getActivity(), new ArrayList<>());
        contactAdapter = new ShooterListAdapter(getActivity(), new ArrayList<>());
        List<Shooter> shooterList = new ServiceLocator().getImageRepository().getAllShooters();
        addShooters(shooterList, false);
        // Nearby window: shooters last seen at or after now minus the sync interval, newest first.
        // With an interval of 60000 ms and now at 1000000 ms, since is 940000.
        long since = System.currentTimeMillis() - AppConfig.syncIntervalMillis;
        // Converted records are passed as nearby, so they get the same filtering and pairing as
        // shooters that arrive through bus events.
        addShooters((List) NearbyShooterRepository.getInstance().dao
                .findByLastSeenGteOrderByLastSeenDesc(since).stream().map(ShooterConverter.getInstance())
                .collect(java.util.stream.Collectors.toList()), true);
        nearbyAdapter.setNotifyOnChange(true);
        contactAdapter.setNotifyOnChange(true);
        nearbyList.setAdapter(nearbyAdapter);
        nearbyList.setEmptyView(rootView.findViewById(R.id.empty_nearby_view));
        contactList.setAdapter(contactAdapter);
        contactList.setEmptyView(rootView.findViewById(R.id.empty_contact_view));
        return rootView;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        EventBusProvider.getInstance().unsubscribeType(ShooterHolder.class, this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Wi-Fi Direct stays active only while this fragment is resumed; onResume switches it back
        // on.
        WifiDirectManager.getInstance().setActive(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        WifiDirectManager.getInstance().setActive(true);
    }


}
