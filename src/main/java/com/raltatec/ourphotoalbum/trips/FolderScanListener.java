/*
 * Listens for a media scan of a trip's files and, when the scan finishes, invalidates cached media
 * listings and publishes a sync-status change on the trip's topic.
 */
package com.raltatec.ourphotoalbum.trips;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.raltatec.ourphotoalbum.android.utils.MediaUtils;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;

import java.io.File;

/**
 * Built through create so callers only see a scan-completed listener.
 */
final class FolderScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private final File folder;

    private final String tripId;

    private FolderScanListener(File folder, String tripId) {
        this.folder = folder;
        this.tripId = tripId;
    }

    public static MediaScannerConnection.OnScanCompletedListener create(File folder, String tripId) {
        return new FolderScanListener(folder, tripId);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The cache key is the folder's parent directory, not the folder itself. The scanned path
        // and uri are not used.
        MediaUtils.invalidateCache(folder.getParent());
        EventBusProvider.getInstance().publish(tripId, TripAction.syncStatusChanged);
    }
}
