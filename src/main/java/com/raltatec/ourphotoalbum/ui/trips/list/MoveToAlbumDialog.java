/*
 * Dialog that lists trips in a RecyclerView and reports the one the user picks through a
 * java.util.Observer callback, passing null if the dialog is cancelled. From onCreate to onDestroy
 * it subscribes to TripAction events and hands each to MessageDispatchTask on the UI thread, which
 * edits mAdapter's list in place. This keeps the shown list in step with trips created, updated or
 * deleted elsewhere. Callers set the public fields before the dialog is shown.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public final class MoveToAlbumDialog extends DialogFragment implements EventBus.TypedSubscriber {

    /**
     * Called with (null, trip) when a row is picked and (null, null) on cancel; it is used without
     * a null check, so it must be set before showing.
     */
    public Observer mCallback;
    /**
     * Optional preset list; when null, onCreateView loads every trip from the database.
     */
    List<Trip> mTrips;
    TripListAdapter mAdapter;

    /**
     * -1 means no custom title, so the default move-to-album label is used.
     */
    int mTitleResId = -1;

    public boolean mShowCreateButton = true;

    public MoveToAlbumDialog() {
        super();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mCallback.update(null, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusProvider.getInstance().subscribeType(TripAction.class, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.album_list_dialog_layout, null);
        RecyclerView recyclerView = ((RecyclerView) v.findViewById(R.id.recycler));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Trip> trips;
        if (mTrips != null) {
            trips = mTrips;
        } else {
            // Copied into an ArrayList so MessageDispatchTask can add and remove entries in place.
            trips = new ArrayList<>(new TripDatabase().tripDao.fetchTrips());
        }
        // Overrides openTrip so that a tapped row reports the trip and closes the dialog instead
        // of starting the album screen.
        mAdapter = new TripListAdapter(getActivity(), trips) {
            @Override
            protected final void openTrip(Trip trip) {
                mCallback.update(null, trip);
                MoveToAlbumDialog.this.dismiss();
            }
        };
        mAdapter.showCreateButton = mShowCreateButton;
        recyclerView.setAdapter(mAdapter);

        if(mTitleResId == -1) {
            getDialog().setTitle(R.string.label_move_to_album);
        } else {
            getDialog().setTitle(mTitleResId);
        }
        return v;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBusProvider.getInstance().unsubscribeType(TripAction.class, this);
    }

    @Override
    public final void onEvent(String message, Event event) {
        if(event instanceof TripAction) {
            // Posted to the UI thread so list changes and adapter notifications run there,
            // whatever thread delivered the event.
            getActivity().runOnUiThread(MessageDispatchTask.create(this, event, message));
        }
    }
}
