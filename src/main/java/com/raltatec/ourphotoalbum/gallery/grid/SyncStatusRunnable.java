/*
 * Runnable that calls the fragment's updateSyncMessage. TripAlbumFragment posts it to the UI
 * thread after reloading the pending sync count on a syncStatusChanged event.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

final class SyncStatusRunnable implements Runnable {
    private final TripAlbumFragment fragment;

    private SyncStatusRunnable(TripAlbumFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(TripAlbumFragment fragment) {
        return new SyncStatusRunnable(fragment);
    }

    @Override
    public final void run() {
        this.fragment.updateSyncMessage();
    }
}
