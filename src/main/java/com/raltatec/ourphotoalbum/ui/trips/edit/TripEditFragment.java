/*
 * Edits a trip's name and description. onCreateView loads the trip by the id from the intent and
 * adds text watchers that copy each change into the loaded TripBO and set dirty. The done item
 * saves only when this device owns the trip and the name is non-empty, and it raises the version
 * first. Home goes through confirmClose, which asks before discarding when there are edits. Each
 * path that closes ends in the listener's onEditFinished.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.common.SimpleTextWatcher;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.trips.TripService;

/**
 * Trip Edit Fragment.
 *
 */
public final class TripEditFragment extends Fragment {

    /**
     * Callback to pass trip actions back.
     */
    interface TripEditCallback {

        /**
         * Called when edit is finished.
         */
        void onEditFinished();
    }

    /**
     * Trip Backing this edit fragment.
     */
    TripBO trip;

    /**
     * Trip Id.
     */
    private String tripId;

    /**
     * Name View.
     */
    TextView nameView;

    /**
     * Description View.
     */
    TextView descView;

    /**
     * TripService used for saving; it comes from the same locator call that loads the trip.
     */
    private TripService tripStore;

    /**
     * Tracks edits to title and desc.
     */
    boolean dirty;

    /**
     * Callback notified when editing finishes.
     */
    TripEditCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here because onCreateView looks the trip up by this id.
        tripId = getActivity().getIntent().getStringExtra("generated trip id");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.trip_edit_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.trip_basic_edit, null);

        tripStore = new ServiceLocator().getContactRepository();
        // This TripBO is changed in place by the watchers below. Nothing is written back until
        // done succeeds.
        trip = new ServiceLocator().getContactRepository().getTrip(tripId);

        nameView = (TextView) view.findViewById(R.id.name);
        // The text is set before the watcher is added, so filling in the stored name does not mark
        // the form dirty.
        nameView.setText(trip.getName());
        nameView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                trip.setName(editable.toString());
                dirty = true;
            }
        });

        descView = (TextView) view.findViewById(R.id.desc);

        // The same ordering applies to the description: set first, watched after.
        descView.setText(trip.getDesc());
        descView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                trip.setDesc(editable.toString());
                dirty = true;
            }
        });

        // Enables the options menu that supplies the done item; home presses also arrive in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up navigation does not close directly; confirmClose decides whether to ask first.
            case android.R.id.home:
                confirmClose();
                break;
            case R.id.done:
                // Non-owners get a toast, and nothing is saved even though the fields accepted
                // edits.
                if (!DeviceIds.matchesMyMac(tripId)) {
                    Toast.makeText(getActivity(), R.string.you_are_not_trip_owner, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(trip.getName())) {
                    Toast.makeText(getActivity(), R.string.trip_name_required, Toast.LENGTH_LONG).show();
                } else {
                    // Each successful save raises the version by one, for example 4 becomes 5,
                    // before the trip is stored.
                    trip.setVersion(trip.getVersion() + 1L);
                    // Saved together with this device's id.
                    tripStore.saveTrip(trip, DeviceIds.getDeviceId());
                    listener.onEditFinished();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    final void confirmClose() {
        // Any text change sets dirty, even one that restores the original text, so the dialog can
        // appear with no net difference.
        if (dirty) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setTitle(R.string.confirm_discard_title)
                    .setMessage(R.string.confirm_discard_message)
                    .setPositiveButton(android.R.string.yes, DiscardConfirmListener.create(this))
                    .setNegativeButton(android.R.string.no, DismissClickListener.instance());

            builder.show();
        } else {
            // Nothing was typed, so the callback is told at once without a dialog.
            listener.onEditFinished();
        }
    }
}
