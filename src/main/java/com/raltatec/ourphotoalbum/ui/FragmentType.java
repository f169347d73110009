/*
 * Maps each main-screen section to the Fragment class that shows it and builds a fresh instance on
 * request by reflection.
 */
package com.raltatec.ourphotoalbum.ui;

import android.support.v4.app.Fragment;

import com.raltatec.ourphotoalbum.sync.status.v2.SyncStatusFragment;
import com.raltatec.ourphotoalbum.ui.shooters.disco.DiscoverFragment;
import com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment;

enum FragmentType {
    TRIP_LIST(TripListFragment.class),
    SYNC_STATUS(SyncStatusFragment.class),
    NEARBY_DEVICES(DiscoverFragment.class);

    public Class<?> fragmentClass;
    FragmentType(Class<?> fragClazz){
        fragmentClass = fragClazz;
    }

    /**
     * Each call makes a new instance through the class's public no-argument constructor; if
     * reflection fails, the stack trace is printed and null is returned, so callers must handle
     * null.
     */
    final Fragment newFragment() {
        Fragment out = null;
        try {
            out = (Fragment) this.fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return out;
    }
}
