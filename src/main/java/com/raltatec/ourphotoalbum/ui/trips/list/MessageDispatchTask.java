/*
 * Applies one TripAction event to a MoveToAlbumDialog's trip list, run on the UI thread where the
 * dialog posts it. The string payload is a trip's generated id. A create loads that trip from a
 * new TripDatabase and puts it at the top, an update reloads and replaces the matching entry, and
 * a delete removes it, each followed by the matching RecyclerView notification.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.events.TripAction;

final class MessageDispatchTask implements Runnable {

    private final MoveToAlbumDialog fragment;
    private final Event message;
    private final String data;

    private MessageDispatchTask(MoveToAlbumDialog fragment, Event message, String data) {
        this.fragment = fragment;
        this.message = message;
        this.data = data;
    }

    public static Runnable create(MoveToAlbumDialog fragment, Event message, String data) {
        return new MessageDispatchTask(fragment, message, data);
    }

    @Override public final void run() {
        // The cast holds because the dialog only posts events that are TripAction instances;
        // constants other than the three handled fall to the default and change nothing.
        TripAction tripAction = ((TripAction) message);
        switch(tripAction) {
            case tripCreate:
                Trip trip = new TripDatabase().tripDao.findByGeneratedId(data);
                fragment.mAdapter.trips.add(0, trip);
                // The adapter position is the list index plus one, matching TripListAdapter's
                // layout with the create-button row at position 0.
                fragment.mAdapter.notifyItemInserted(1);
                break;
            case tripUpdate:
                // Scans for the first trip with this generated id; if none matches, the list and
                // adapter are left unchanged.
                for (int i = 0; i < fragment.mAdapter.trips.size(); i++) {
                    if(fragment.mAdapter.trips.get(i).getGeneratedId().equals(data)) {
                        // do db refresh to get the updated trip
                        trip = new TripDatabase().tripDao.findByGeneratedId(data);
                        fragment.mAdapter.trips.set(i, trip);
                        fragment.mAdapter.notifyItemChanged(i+1);
                        break;
                    }
                }
                break;
            case tripDelete:
                for (int i = 0; i < fragment.mAdapter.trips.size(); i++) {
                    if(fragment.mAdapter.trips.get(i).getGeneratedId().equals(data)) {
                        fragment.mAdapter.trips.remove(i);
                        fragment.mAdapter.notifyItemRemoved(i+1);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
