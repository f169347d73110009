/*
 * Singleton that syncs the device with peers through a PhotorSync engine: the constructor builds
 * the engine and the local Device, startPeerSync, syncPeers and syncAllPeers choose which peers to
 * pull from, and syncPeer resolves an address from PeerAddressBook and calls engine.push or
 * engine.pull. Per-peer state lives in DeviceSync instances: sentCount makes sure only one sync
 * loop runs per peer, and the share and record methods set the pending and scheduled flags.
 * syncShooterFile and recordSharedFile lock the manager, while syncPeer coordinates only through
 * the atomic counter.
 */
package com.raltatec.ourphotoalbum.sync.service;

import android.os.Build;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.sync.SyncDispatcher;
import com.raltatec.ourphotoalbum.sync.SyncNotifierHolder;
import com.raltatec.photor.sync.PhotorSync;
import com.raltatec.photor.sync.SyncService;
import com.raltatec.photor.sync.SystemUtil;
import com.raltatec.photor.sync.model.Device;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Synchronizes the device with other peers using the {@link #engine}.
 */
public final class SyncManager {

    /**
     * Network addresses known for each device
     */
    public PeerAddressBook peerAddresses;

    /**
     * The sync engine
     */
    public SyncService engine;

    /**
     * Meta data for local device
     */
    public Device device;

    public ConnectivityListener connectivityListener;

    public SyncEventListener syncEventListener;

    /**
     * Keep track file level sync state
     */
    public SyncFileRepository fileSync;

    /**
     * Created eagerly when the class loads, so AppConfig.app must already be set the first time
     * SyncManager is used.
     */
    private static final SyncManager INSTANCE = new SyncManager();

    /**
     * Sets up the sync engine and the description of the local device
     */
    private SyncManager() {
        // Set before PhotorSync is constructed, so the property is already in place when the
        // engine starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            System.setProperty("SET_ENV", "false");
        }
        // The engine is given the app data directory, its lib subdirectory and a DeviceStore
        // rooted at the same directory.
        engine = new PhotorSync(AppConfig.app.getApplicationInfo().dataDir,
                AppConfig.app.getApplicationInfo().dataDir+"/lib",
                new DeviceStore(AppConfig.app.getApplicationInfo().dataDir));
        peerAddresses = new PeerAddressBook();
        device = new Device();
        // The public key comes from the engine, so the engine has to be created first.
        device.setPublicKey(engine.getPublicKey());
        device.setId(DeviceIds.getDeviceId());
        device.setUsername(SystemUtil.getUserName(AppConfig.app.getApplicationInfo().uid));
        device.setName(DeviceIds.getProfileName(AppConfig.app));
        fileSync = new SyncFileRepository();
    }

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * For each peer file under the given path, looks up the local copy in the shooter directories
     * and has it scanned for that peer.
     */
    public static void syncPathToPeers(String path, Collection<String> peers) {
        // Each peer path has the form folder/rest, e.g. "abc/img.jpg": the folder part "abc" is
        // parsed into FileDetails, and the rest "img.jpg" is looked for under each of that trip's
        // shooter directories.
        for (String peer : peers) {
            Collection<String> peerPaths = getInstance().engine.listFiles(peer);
            for (String peerPath : peerPaths) {
                // Requiring a slash means split("/", 2) below always has a second element.
                if (peerPath.startsWith(path) && peerPath.contains("/")) {
                    FileDetails fileDetails = FileDetails.fromFolderAndPath(peerPath.split("/", 2)[0], null);
                    // Folders of type OTHER have no trip or shooter to look up, so they are
                    // skipped.
                    if (fileDetails.type != FileDetails.FileType.OTHER) {
                        Collection<File> shooterDirs = TripDirectories.getShooterDirectories(fileDetails.tripId, fileDetails.shooterMac);
                        String foundPath = null;
                        // The first non-null shooter directory that holds the relative file wins;
                        // when no directory holds it, nothing is scanned.
                        for (File shooterDir : shooterDirs) {
                            if (shooterDir != null) {
                                File localFile = new File(shooterDir, peerPath.split("/", 2)[1]);
                                if (localFile.exists()) {
                                    foundPath = shooterDir.getAbsolutePath() + "/" + peerPath.split("/", 2)[1];
                                    break;
                                }
                            }
                        }
                        if (foundPath != null) {
                            new StringBuilder("Path: ").append(peerPath).append(" should point to: ").append(foundPath);
                            SyncNotifierHolder.getNotifier();
                            // The local copy is scanned for this single peer only.
                            SyncDispatcher.scanFile(foundPath, Collections.singletonList(peer));
                        }
                    }

                }
            }
        }
    }

    /**
     * Sync with peer based on the ip address we have on record.
     * When both devices are on the Wi-Fi Direct group, the peer's group address is used together
     * with the local interface.
     * @param push whether to push or pull
     */
    final void syncPeer(String peer, AtomicInteger currentSyncCount, boolean push) {
        // Each pass resolves an address and pushes or pulls once, then uses the counter to decide
        // whether to go round again.
        do {
            String addr;
            if ((peerAddresses.getAddresses(device.getId()).contains("192.168.49.1:21210")
                    && peerAddresses.getAddresses(peer).contains("192.168.49.1:21210"))) {
                // Prefers the peer's own 192.168.49.x address and falls back to its recorded
                // address; when both are null, nothing is sent.
                String peerIpWithInterface = findPeerIp(peer);
                if (peerIpWithInterface == null) {
                    peerIpWithInterface = peerAddresses.getAddress(peer);
                }
                if (peerIpWithInterface != null) {
                    String localIpWithInterface = findPeerIp(device.getId());
                    if (localIpWithInterface != null) {
                        String localInterface = localIpWithInterface.substring(0, localIpWithInterface.indexOf(":"));
                        addr = peerIpWithInterface+":"+localInterface;
                        new StringBuilder("Ip with interface for peer: ").append(peer).append(" = ").append(addr);
                    } else {
                        addr = peerIpWithInterface;
                    }
                }  else {
                    addr = null;
                }
            } else {
                addr = peerAddresses.getAddress(peer);
            }

            // With no address nothing is sent, but the counter is still decremented below, so the
            // loop can still end.
            if (addr != null) {
                if (push) {
                    new StringBuilder("Pushing to: ").append(peer).append(" on ip: ").append(addr);
                    engine.push(peer, addr);
                } else {
                    new StringBuilder("Pulling from: ").append(peer).append(" on ip: ").append(addr);
                    engine.pull(peer, addr);
                }
            }
            // requests that came in during this run are merged into a single further run
            if (currentSyncCount.decrementAndGet() > 0) {
                // E.g. a count of 3 (this run plus two requests) decrements to 2 and is reset to
                // 1, giving one more pass; that pass decrements to 0 and breaks out.
                currentSyncCount.set(1);
            } else {
                break;
            }
        } while (currentSyncCount.get() > 0);
    }

    private String findPeerIp(String peerId) {
        Collection<String> peerIps = peerAddresses.getAddresses(peerId);
        for (String ip : peerIps) {
            if (ip.startsWith("192.168.49.") && !ip.startsWith("192.168.49.1:")) {
                return ip;
            }
        }
        return null;
    }

    /**
     * Marks a shooter file as synced with the peer and shares its folder with that peer
     *
     * @return the sync record of the file, or null if none was marked
     */
    public final synchronized SyncFile syncShooterFile(String peer, FileDetails fileDetails) {
        // Stays null unless a TRIP_SHOOTER file whose path does not contain "messages" gets a
        // record back from markInSync.
        SyncFile syncFile = null;

        if (fileDetails != null) {
            if (fileDetails.type == FileDetails.FileType.TRIP_SHOOTER && !fileDetails.relativePath.contains("messages")) {
                syncFile = fileSync.markInSync(fileDetails.tripId, fileDetails.shooterMac, fileDetails.relativePath, peer);
                if (syncFile != null) {
                    // The trip's status event is published only when a sync record was returned.
                    EventBusProvider.getInstance().publish(fileDetails.tripId, TripAction.syncStatusChanged);
                }
           }
            // Runs for any non-null FileDetails: shareWithPeers calls engine.deleteFiles on the
            // folder and flags the peer pending, then recordSharedFile re-enters the same lock.
            shareWithPeers(Collections.singleton(fileDetails.getFolderPath()), Collections.singleton(peer));
            recordSharedFile(peer, fileDetails);
        }

        return syncFile;
    }

    /**
     * If a peer has not yet started syncing, start pulling from it
     */
    public final void startPeerSync(String peer, boolean immediate) {
        // Requests for the local device's own id are ignored.
        if (!peer.equals(device.getId())) {
            final DeviceSync deviceSync = DeviceSync.getInstance(peer);
            AtomicInteger currentSyncCount = deviceSync.sentCount;

            // Only the call that moves sentCount from 0 to 1 starts a loop; later calls just raise
            // the count, and the running syncPeer loop sees this and makes one more pass.
            if (currentSyncCount.incrementAndGet() == 1) {
                // A non-immediate request runs on a new thread; an immediate one runs on the
                // caller's thread and returns only when the loop ends.
                if (!immediate) {
                    new Thread(PullTask.create(this, peer, currentSyncCount)).start();
                } else {
                    syncPeer(peer, currentSyncCount, false);
                }
            }
        }
    }

    public final void syncPeers(Collection<String> peers) {
        // The latch is sized to the peer count and each task counts it down once; an empty
        // collection gives a zero latch, so await returns at once.
        CountDownLatch countDownLatch = new CountDownLatch(peers.size());
        for (String peer : peers) {
            new Thread(LatchedPeerSyncTask.create(this, peer, countDownLatch)).start();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting; the peer threads keep
            // running.
            Thread.currentThread().interrupt();
        }
    }

    public final void updatePeerShares(Map<String, Collection<String>> peersByFile, Collection<String> peers) {
        // The engine moves the files before the per-peer flags are updated.
        engine.moveFiles(peersByFile, peers);

        for (String peer: peers) {
            DeviceSync deviceSync = DeviceSync.getInstance(peer);
            deviceSync.setSyncScheduled(false);
            boolean allowedSync = false;
            // Paths starting with "zz_" never become pending. allowedSync is true if any
            // non-"zz_" add was new, so pending is flagged when any path was newly added.
            for (String filePath: peersByFile.keySet()) {
                if (!filePath.startsWith("zz_")) {
                    // add returns true only for a new path. E.g. with {"a", "zz_b"} and "a"
                    // already pending, allowedSync stays false and the pending flag is left as it
                    // is.
                    allowedSync |= deviceSync.pendingDevices.add(filePath);
                }
            }
            if (allowedSync) {
                deviceSync.setPendingScheduled(true);
            }
        }
    }

    public final void shareWithPeers(Set<String> paths, Collection<String> peers) {
        // The paths are passed to engine.deleteFiles, and then each given peer is flagged pending
        // regardless of the result.
        engine.deleteFiles(peers, paths);

        for (String peer: peers) {
            DeviceSync deviceSync = DeviceSync.getInstance(peer);
            deviceSync.setPendingScheduled(true);
        }
    }

    /**
     * Whether the engine allows the sync pattern of the peer
     */
    public final boolean hasSyncPattern(String peer) {
        // E.g. for peer "abc" the pattern checked is "abc_**".
        return engine.allowPattern(peer+"_**");
    }

    public final void syncAllPeers() {
        // If the local id is in the address book, startPeerSync skips it, but it still counts down
        // the latch.
        syncPeers(peerAddresses.getDeviceIds());
    }

    public final synchronized void recordSharedFile(String peer, FileDetails fileDetails) {
        // Null details and OTHER files leave the peer's state unchanged.
        if (fileDetails != null && fileDetails.type != FileDetails.FileType.OTHER) {
            DeviceSync deviceSync = DeviceSync.getInstance(peer);
            deviceSync.setSyncScheduled(false);
            // The folder id is always recorded; a TRIP_SHOOTER file also records its trip id in
            // the same set.
            deviceSync.pendingShooters.add(fileDetails.folderId);
            if (fileDetails.type == FileDetails.FileType.TRIP_SHOOTER) {
                deviceSync.pendingShooters.add(fileDetails.tripId);
            }
        }
    }
}
