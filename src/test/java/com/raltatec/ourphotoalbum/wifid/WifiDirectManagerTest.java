/*
 * Tests the Wi-Fi Direct layer against a Robolectric P2P manager backed by WifiP2pHardware, with
 * the test acting as the peer. The test reads back the TXT records this device advertises and
 * feeds in a peer's TXT records and group broadcasts. It also runs a local socket as the peer's
 * sync server. Before each test, sync is installed on the app data dir and the process is started
 * as a set-up device. Discovery cycles run on other threads and follow the wall clock, so checks
 * poll through await.
 */
package com.raltatec.ourphotoalbum.wifid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;

import com.e.p2p.WifiP2pHardware;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppInitializerTest;
import com.raltatec.ourphotoalbum.MacAddressCodec;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.shooter.ShooterHolder;
import com.raltatec.ourphotoalbum.shooter.discovery.NearbyShooterRepository;
import com.raltatec.ourphotoalbum.shooter.discovery.ServiceDataParser;
import com.raltatec.ourphotoalbum.sync.service.PeerAddressBook;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.photor.sync.PhotorSyncTest;
import com.raltatec.photor.sync.Announcer;
import com.raltatec.photor.sync.DiscoveryManager;
import com.raltatec.photor.sync.model.Device;

import java.io.File;
import java.lang.reflect.Field;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Robolectric's WifiP2pManager (with {@link WifiP2pHardware}, set in robolectric.properties) is the
 * Wi-Fi Direct hardware; the test is the other device: its TXT records, its group membership, its
 * sync server.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectManagerTest {
    // A peer per test, as the process keeps what each test's peer left behind.
    private static final String SEEN_PEER = "02:00:00:00:00:b2";
    private static final String PEER = "02:00:00:00:00:b3";
    private static final String FORCED_PEER = "02:00:00:00:00:b4";

    /**
     * The singleton under test; its state carries over between tests.
     */
    private final WifiDirectManager manager = WifiDirectManager.getInstance();

    @Before
    public void startAsSetUpDevice() throws Exception {
        // Installs sync on the app's data directory with the loopback address, then sets the
        // device up and starts the process.
        PhotorSyncTest.install(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), "127.0.0.1");
        AppInitializerTest.setUpDevice();
        AppInitializerTest.startProcess();
    }

    @Test
    public void advertisesServiceStringSplitIntoEscapedTxtChunks() throws Exception {
        // The real id is restored in finally, because AppConfig is shared with later tests.
        String root = AppConfig.syncthingId;
        // A key long enough for three chunks, with base64 padding to escape.
        AppConfig.syncthingId = new String(new char[400]).replace('\0', 'k') + "==@localhost";
        try {
            manager.setActive(true);
            // Polls until the string rebuilt from the hardware's TXT records equals the one the
            // parser builds; a missing or malformed chunk gives null and keeps the poll going
            // until the timeout.
            await(() -> ServiceDataParser.buildServiceString().equals(advertisedServiceString()));
            manager.setActive(false);
        } finally {
            AppConfig.syncthingId = root;
        }
    }

    @Test
    public void peerServiceRecordsShooterAsNearbyAndForcesItWhenItHasDataForMe() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // Synchronized because the bus listener may add from another thread while the test reads.
        EventBusProvider.getInstance().subscribeTopic("SHOOTER_DISCOVERED",
                e -> seen.add(((ShooterHolder) e).shooter.getMacAddr()));
        // 230 k's plus "==" make a 232-character key, which becomes 234 characters once escaped.
        String key = new String(new char[230]).replace('\0', 'k') + "==";
        // The peer's fields are joined by "@#" and end with the encoded list holding this device's
        // id, which is what makes the peer wanted; "=" is escaped as the advertiser does.
        String service = (key + "@#Bob@#7@#Bob-phone@#@#"
                + MacAddressCodec.encode(Collections.singletonList(DeviceIds.getDeviceId()))).replace("=", "\\-");
        Map<String, String> txt = new HashMap<>();
        // The split at 200 falls inside the escaped key, so parsing must join chunk 0 and chunk 1
        // before reading any field.
        txt.put("photor_0_d", service.substring(0, 200));
        txt.put("photor_1_d", service.substring(200));

        // Delivers the records the way the hardware's DNS-SD TXT listener would, for a device at
        // SEEN_PEER.
        WifiP2pHardware.txtListener.onDnsSdTxtRecordAvailable("p2p._photor._tcp.local.", txt, device(SEEN_PEER));

        assertEquals("Bob", NearbyShooterRepository.getInstance().findById(SEEN_PEER).name);
        assertEquals(key + "@localhost", NearbyShooterRepository.getInstance().findById(SEEN_PEER).publicKey);
        assertTrue(seen.contains(SEEN_PEER));
        // Because the peer holds data for this device, it is added to the service names being
        // sought.
        assertTrue(manager.getServiceNames().contains(SEEN_PEER));
    }

    @Test
    public void foundPeerIsSyncedAndLostPeerLosesItsWifiDirectAddresses() throws Exception {
        try (ServerSocket peerServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
            String here = "127.0.0.2:" + peerServer.getLocalPort();
            // The peer's group address and, newer, its address here; LAN discovery's pulls of a
            // peer whose key is unknown end at once, then its key becomes known.
            PeerAddressBook book = SyncManager.getInstance().peerAddresses;
            Field discoverers = DiscoveryManager.class.getDeclaredField("discoverers");
            discoverers.setAccessible(true);
            // Taking the first announcer from DiscoveryManager's private discoverers field makes
            // both addresses look found by LAN discovery.
            Announcer udp = ((List<Announcer>) discoverers.get(book)).get(0);
            book.onDeviceFound(udp, PEER, "192.168.49.23:21210");
            // The short sleep makes the second address strictly newer than the first.
            Thread.sleep(5);
            book.onDeviceFound(udp, PEER, here);
            // Gives the pulls started for the still-unknown peer time to end before its key is
            // registered.
            Thread.sleep(500);
            Device peer = new Device();
            peer.setId(PEER);
            peer.setPublicKey("AAAAPeerKey");
            SyncManager.getInstance().engine.addDevices(Collections.singletonList(peer));

            // A group formed with the peer as client must take a wake lock tagged WIFID_CONNECTED
            // and give the peer priority 0.
            receive(connectionChanged(true, PEER));
            await(() -> ShadowPowerManager.getLatestWakeLock() != null);
            assertEquals("WIFID_CONNECTED", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
            assertEquals(0, WifiDirectManager.priorityOf(PEER));
            peerServer.setSoTimeout(10000);
            // Waits up to the 10-second timeout for this device to connect to the peer's loopback
            // server.
            try (Socket pull = peerServer.accept()) {
                receive(connectionChanged(false, PEER));
                // Ending the group drops the group address, leaving only the loopback one, and
                // sets the peer's priority to 4.
                await(() -> !book.getAddresses(PEER).contains("192.168.49.23:21210"));
                assertEquals(Collections.singletonList(here), book.getAddresses(PEER));
                assertEquals(4, WifiDirectManager.priorityOf(PEER));
            }
        }
    }

    @Test
    public void devicesToFindFollowForcedDevicesAndSyncStatus() throws Exception {
        TripBO trip = new TripBO();
        // An album owned by this device that lists FORCED_PEER as a member.
        trip.setId(DeviceIds.generateId());
        trip.setName("Beach");
        trip.setOwnerMac(DeviceIds.getDeviceId());
        trip.setTripShooters(Arrays.asList(DeviceIds.getDeviceId(), FORCED_PEER));
        new ServiceLocator().getContactRepository().saveTrip(trip, DeviceIds.getDeviceId());

        DeviceDiscovery.addForcedDevice(FORCED_PEER);
        DeviceDiscovery.devicesToFind = new HashSet<>();
        // With the peer forced and devicesToFind emptied, a sync-status change recomputes the
        // sought services, and the forced peer must be among them.
        EventBusProvider.getInstance().publish("test", TripAction.syncStatusChanged);
        assertTrue(manager.getServiceNames().contains(FORCED_PEER));

        DeviceDiscovery.removeForcedDevice(FORCED_PEER);
        // Unforcing removes the peer from the sought names.
        assertFalse(manager.getServiceNames().contains(FORCED_PEER));

        // reset() restarts the discovery cycle at once instead of at the next 90 s period.
        int discoveries = WifiP2pHardware.discoveries;
        manager.reset();
        // Compares against the count taken before reset, so only a discovery started after it
        // satisfies the wait.
        await(() -> WifiP2pHardware.discoveries > discoveries);
    }

    private static WifiP2pDevice device(String address) {
        // A peer as the hardware reports it; only the address varies between callers.
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = "Bob-phone";
        device.primaryDeviceType = "10-0050F204-5";
        return device;
    }

    /** The system's broadcast when this device's group gains the peer as client, or ends. */
    private static Intent connectionChanged(boolean connected, String peer) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = connected;
        // This device owns the group exactly when connected, and the peer stays listed as a client
        // even in the disconnect broadcast.
        info.isGroupOwner = connected;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName("DIRECT-a0-Me");
        group.setPassphrase("passw0rd");
        group.setInterface("p2p-test-0");
        group.addClient(device(peer));
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        13, 0, true, connected))
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group);
    }

    private static void receive(Intent intent) {
        ((BroadcastReceiver) com.e.p2p.WifiDirectManager.INSTANCE).onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /**
     * The service string the hardware advertises, from the TXT entries read back from the service's
     * supplicant queries: chunks of at most 200 characters, "=" escaped, joined from 0 to the first
     * gap; null when nothing is advertised or a chunk breaks those rules.
     */
    private static String advertisedServiceString() {
        WifiP2pServiceInfo info = WifiP2pHardware.localService;
        if (info == null) {
            return null;
        }
        Map<String, String> txt = new HashMap<>();
        for (String query : info.getSupplicantQueryList()) {
            // Queries are space-separated, and only those whose second field ends with the fixed
            // suffix are read, with their hex payload in the third field.
            String[] parts = query.split(" ");
            if (parts[1].endsWith("001001")) {
                byte[] raw = new byte[parts[2].length() / 2];
                for (int i = 0; i < raw.length; i++) {
                    // Two hex digits per byte, for example "6b" becomes 0x6b.
                    raw[i] = (byte) Integer.parseInt(parts[2].substring(2 * i, 2 * i + 2), 16);
                }
                // TXT data is length-prefixed: each entry's first byte, masked to 0..255, is its
                // length, and the loop skips length plus one to reach the next entry.
                for (int i = 0; i < raw.length; i += 1 + (raw[i] & 0xff)) {
                    String entry = new String(raw, i + 1, raw[i] & 0xff);
                    // Splits at the first "=", so any later "=" stays in the value and is rejected
                    // by the check below.
                    txt.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
                }
            }
        }
        StringBuilder joined = new StringBuilder();
        // Joins chunks from index 0 up to the first missing index, so a gap ends the string early.
        for (int i = 0; txt.containsKey("photor_" + i + "_d"); i++) {
            String chunk = txt.get("photor_" + i + "_d");
            if (chunk.length() > 200 || chunk.contains("=")) {
                return null;
            }
            joined.append(chunk);
        }
        // Unescaping after the join lets an escape split across a chunk boundary still decode.
        return joined.toString().replace("\\-", "=");
    }

    // Up to a minute: a mode change made while a default-mode cycle runs waits for its end and the
    // next period's start (the cycles follow the wall clock).
    private static void await(Callable<Boolean> condition) throws Exception {
        // 650 polls spaced 100 ms apart give about 65 seconds; the final check after the loop
        // fails the test with the condition's last value.
        for (int i = 0; i < 650 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
