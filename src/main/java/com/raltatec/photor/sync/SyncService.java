/*
 * Defines the sync operations callers use, such as keys, devices, pending files, allowed patterns
 * and push and pull to an address, together with the SyncListener callbacks through which sync
 * progress, errors, closures and file and connection events come back. start is where the listener
 * is handed over.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.model.Device;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface SyncService {

    public interface SyncListener {
        /**
         * Numbered stages 1 to 3; VALUES keeps them in that order.
         */
        final class Stage {
            public static final int FIRST = 1;
            public static final int SECOND = 2;
            public static final int THIRD = 3;
            private static final int[] VALUES = new int[]{FIRST, SECOND, THIRD};
        }

        /**
         * Percentages and rate are passed as strings.
         */
        void onSyncRequest(String deviceId, String filePath, String filePercent, String rate, String overallPercent);
        void onError(String deviceId);
        void onMessage(String deviceId);
        void onDeviceEvent(String folder, String deviceId);
        void onPeerEvent(String path, String deviceId);
        void onPortEvent(String deviceId, String address, int stage);
        void onFileEvent(String folderPath, FileChangeTracker tracker);
        /**
         * The boolean result is decided by the implementing listener.
         */
        boolean onFileReceived(String deviceId, File file, String folderId, String relativePath);
        void onClosed(String deviceId);
    }

    public Device getDevice(String deviceId);

    public String getPublicKey();

    public void start(SyncListener listener);

    public void moveTo(File file, String path);

    public void deleteFiles(Collection<String> folders, Set<String> files);

    public void moveFiles(Map<String, Collection<String>> filesMap, Collection<String> folders);

    /**
     * An implementation may refuse the request by returning false.
     */
    public boolean pull(String id, String addr);

    public boolean addDevices(Collection<Device> devices);

    /**
     * Lists the files pending for the given device.
     */
    public Collection<String> listFiles(String id);

    public boolean push(String id, String addr);

    public boolean allowPattern(String pattern);

    public boolean disallowPattern(String pattern);
}
