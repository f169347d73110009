/*
 * Keeps the ordered set of peer device MACs that Wi-Fi Direct discovery should look for, plus
 * helpers for shooter ordering, forced devices and whether syncing is allowed. refreshDevices
 * rebuilds devicesToFind from the file-sync need and send counts, the devices with pending data
 * and the forced MACs stored in default shared preferences. DevicesSupplier hands the current set
 * to WifiDirectManager.getServiceNames. Refreshes come from SyncStatusListener, which the static
 * block subscribes on first use of the class, from removeForcedDevice, and from
 * WifiDirectManager's reset and onTimeout.
 */
package com.raltatec.ourphotoalbum.wifid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.sync.service.DeviceSync;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.stream.core.function.Supplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceDiscovery {
    /**
     * Replaced by a new set on each refreshDevices call rather than cleared, so a reader holding
     * the old reference keeps the old contents. addForcedDevice is the only place that adds to the
     * current set in place.
     */
    static Set<String> devicesToFind = new HashSet<>();

    private static Supplier<Set<String>> provider = DevicesSupplier.getInstance();

    static Supplier<Set<String>> getProvider() {
        return provider;
    }

    static {
        // Runs once when the class is first initialized, so any TripAction on the bus after that
        // can trigger refreshDevices through SyncStatusListener.
        EventBusProvider.getInstance().subscribeType(TripAction.class, SyncStatusListener.getInstance());
    }

    /**
     * Orders MAC keys by their count, smallest first. Both keys must be in the map, or compareTo
     * is called on null; getOrderedShooters only sorts the map's own keys.
     */
    private static final class CountComparator implements Comparator {
        private Map<String, Integer> counts;

        public CountComparator(Map<String, Integer> map) {
            this.counts = map;
        }

        @Override
        public final int compare(Object o1, Object o2) {
            String s = (String) o1;
            String s1 = (String) o2;
            return counts.get(s).compareTo(counts.get(s1));
        }
    }

    /**
     * Builds the sync order for one trip: MACs with a needed count come first, ascending by count,
     * then any other trip shooter that is not this device, not null and not listed yet, in trip
     * order. Example: counts {A=3, B=1} and trip shooters [this device, A, C] give [B, A, C].
     */
    static List<String> getOrderedShooters(TripBO trip) {
        List<String> list = new ArrayList<>();
        Map<String, Integer> photointerests = SyncManager.getInstance().fileSync.countNeededByShooter(trip.getId());
        list.addAll(photointerests.keySet());
        Collections.sort(list, new CountComparator(photointerests));
        for (String shooterDevice : trip.getTripShooters()) {
            if (!DeviceIds.getDeviceId().equals(shooterDevice) && !(shooterDevice == null) && !photointerests.containsKey(shooterDevice)) {
                list.add(shooterDevice);
            }
        }
        return list;
    }

    public synchronized static void addForcedDevice(String macAddress) {
        // Ignored for this device's own id, for MACs containing "::" and for devices the tracker
        // reports as connected, which are the same keys removeOwnAndKnown drops.
        if (!macAddress.equals(DeviceIds.getDeviceId()) && !macAddress.contains("::") && 
                !ComponentProvider.getTracker().getConnected().contains(macAddress)) {
            // Persist the device as forced if it is not stored yet, then add
            // it to the devices to find.
            Set<String> stringSet = PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                    .getStringSet("com.prefs.orderdmacstofind.forced", Collections.<String> emptySet());
            if (!stringSet.contains(macAddress)) {
                // The preference set is copied before adding, because the instance returned by
                // getStringSet must not be modified.
                final Set<String> updatedDevices = new HashSet<>(stringSet);
                updatedDevices.add(macAddress);
                PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
                        .putStringSet("com.prefs.orderdmacstofind.forced", updatedDevices).apply();
            }
            // Added to the live set at once, so discovery sees it before the next refresh, which
            // re-adds it with count 2 unless a real count exists.
            devicesToFind.add(macAddress);
        }
    }

    /**
     * Mutates the map in place: drops every key containing "::" or reported connected, then
     * removes this device's own id once iteration ends.
     */
    private static void removeOwnAndKnown(Map<String, Integer> map) {
        Set<String> connected = ComponentProvider.getTracker().getConnected();
        Iterator<String> iterator = map.keySet().iterator();
        do {
            if (iterator.hasNext()) {
                String mac = iterator.next();
                if (mac.contains("::") || connected.contains(mac)) {
                    iterator.remove();
                    continue;
                }
            } else {
                map.remove(DeviceIds.getDeviceId());
                return;
            }

        } while (true);
    }

    /**
     * Rebuilds the devices to find from what this device needs, what the
     * peers need, the devices with pending data and the forced devices,
     * ordered by priority.
     */
    static void refreshDevices() {
        if (getTrips().isEmpty()) {
            // If no trips, then do not bother to cycle through the shooters and
            // such.
            devicesToFind = new HashSet<>();
        } else {
            // Get the need of interests from shooters.
            final Map<String, Integer> deviceMap = new LinkedHashMap<>();
            final Map<TripBO, Map<String, Integer>> iwants = SyncManager.getInstance().fileSync.buildNeededStatus().shootersByTrip;
            for (final Map<String, Integer> d : iwants.values()) {
                // putAll overwrites, so for a MAC in several trips, or in both the need and send
                // maps, the last count merged wins while its position stays where it was first
                // inserted. Example: need {A=5} and send {A=2} leave A=2.
                deviceMap.putAll(d);
            }
            new StringBuilder("For I need: ").append(deviceMap);

            // Add the devices that need data from this device.
            final Map<TripBO, Map<String, Integer>> theyWants = SyncManager.getInstance().fileSync.buildSendStatus().shootersByTrip;
            for (final Map<String, Integer> d : theyWants.values()) {
                deviceMap.putAll(d);
            }
            new StringBuilder("With they need: ").append(deviceMap);

            // Pending-data devices without a count get 1 and forced devices without a count get 2,
            // so after the descending sort a forced device ranks above a pending-only one.
            final List<String> shooters = getMacsWithData();
            for (final String shooter : shooters) {
                if (!deviceMap.containsKey(shooter)) {
                    // Less priority.
                    deviceMap.put(shooter, 1);
                }
            }

            final Set<String> savedOverrides = PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                    .getStringSet("com.prefs.orderdmacstofind.forced", Collections.<String> emptySet());
            for (final String manual : savedOverrides) {
                if (!deviceMap.containsKey(manual)) {
                    // Less priority.
                    deviceMap.put(manual, 2);
                }
            }

            removeOwnAndKnown(deviceMap);

            // Sort them by value for the UI.
            final List<String> deviceLst = new ArrayList<>(deviceMap.keySet());
            // This is in the descending order.
            Collections.sort(deviceLst, MapValueComparator.create(deviceMap));

            // Create a linked hashset.
            devicesToFind = new LinkedHashSet<>(deviceLst);
        }
    }

    /**
     * Removes only the stored preference entry and then rebuilds, so the MAC stays in
     * devicesToFind if a need, send or pending-data entry still puts it there. Nothing is rebuilt
     * when the MAC was not stored.
     */
    public synchronized static void removeForcedDevice(String string) {
        final Set<String> removables = PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getStringSet(
                "com.prefs.orderdmacstofind.forced", Collections.<String> emptySet());
        final Set<String> updated = new HashSet<>(removables);
        if (updated.remove(string)) {
            Set<String> removeFromPref = new HashSet<>(updated);
            PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
                    .putStringSet("com.prefs.orderdmacstofind.forced", removeFromPref).apply();
            refreshDevices();
        }
    }

    /**
     * Lists shooter MACs other than this device whose DeviceSync reports a positive pending count.
     * WifiDirectManager.onTimeout encodes this list as the wanted MACs.
     */
    public static List<String> getMacsWithData() {
        final List<String> ret = new ArrayList<>();
        final List<String> macsToCheck = getShooterMacs();
        for (final String shooter : macsToCheck) {
            if (DeviceSync.getInstance(shooter).getPendingCount() > 0) {
                ret.add(shooter);
            }
        }
        ret.remove(DeviceIds.getDeviceId());
        return ret;
    }

    /**
     * Returns true without checking shooters when there is no connected active network. Otherwise
     * it is true only if the tracker reports at least one shooter of any trip online.
     */
    public static boolean isSyncAllowed() {
        boolean ret = true;
        if (isConnected()) {
            final List<TripBO> allTrips = getTrips();
            final Set<String> allshooters = new HashSet<>();
            for (final TripBO trip : allTrips) {
                allshooters.addAll(trip.getTripShooters());
            }
            // As of now, it does not matter where I am sharing and with whom I
            // am sharing. Only need to check if I am sharing.
            ret = (!ComponentProvider.getTracker().tracker.filterOnline(allshooters).isEmpty());
        }
        return ret;
    }

    public static boolean isConnected() {
        final ConnectivityManager connMgr = (ConnectivityManager) AppConfig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connMgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Database related.
    private static List<String> getShooterMacs() {
        final List<Shooter> shooters = new ServiceLocator().getImageRepository().getAllShooters();
        final List<String> ret = new ArrayList<>();
        for (final Shooter shooter : shooters) {
            if (!shooter.getMacAddr().equals(DeviceIds.getDeviceId())) {
                ret.add(shooter.getMacAddr());
            }
        }
        return ret;
    }

    private static List<TripBO> getTrips() {
        return new ServiceLocator().getContactRepository().getTrips();
    }
}
