/*
 * Posted to the UI thread by TripListFragment after a shooter-directory share change, to redraw
 * the trip card at index as found by indexOfTrip.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

final class ShooterDirChangedRunnable implements Runnable {

    private final TripListFragment fragment;

    private final int index;

    private ShooterDirChangedRunnable(TripListFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    public static Runnable create(TripListFragment fragment, int index) {
        return new ShooterDirChangedRunnable(fragment, index);
    }

    public final void run() {
        fragment.adapter.notifyItemChanged(index);
    }
}
