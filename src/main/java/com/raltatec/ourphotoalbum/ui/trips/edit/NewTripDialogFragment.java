/*
 * Shows a dialog asking for an album name and, when Create is pressed with a non-empty name, saves
 * a new trip owned by this device through the contact repository and confirms with a toast.
 * createEmptyTrip supplies the defaults, which the click handler then names.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class NewTripDialogFragment extends DialogFragment {
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set here because getDialog() only returns the dialog after onCreateDialog.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.new_album_dialog_title);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with no parent since the builder attaches the view itself through setView.
    View rootView = inflater.inflate(R.layout.fragment_new_trip_dialog, null);
    final EditText tripName = (EditText) rootView.findViewById(R.id.album_name);
    alertDialogBuilder.setView(rootView);
    alertDialogBuilder
        .setPositiveButton(
            "Create",
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                String tripNameValue = tripName.getText().toString();
                // An empty name saves nothing, yet the dialog still closes; the name is not
                // trimmed, so a name of only spaces is saved.
                if (!tripNameValue.isEmpty()) {
                  TripBO trip = createEmptyTrip();
                  trip.setName(tripNameValue);
                  new ServiceLocator()
                      .getContactRepository()
                      .saveTrip(trip, DeviceIds.getDeviceId());
                  // The toast takes AppConfig.app as its context rather than the dialog's
                  // activity; duration 1 is Toast.LENGTH_LONG.
                  Toast.makeText(
                          AppConfig.app, "Created Album '" + tripNameValue + "'",
                          1).show();
                }
              }
            })
        .setNegativeButton("Cancel", null);
    return alertDialogBuilder.create();
  }

  /**
   * Start and end dates come from one Calendar reading, so they are equal; this device is both
   * owner and the sole entry in the shooter list, the deleted list starts empty and version starts
   * at 0. Name and description start empty for the caller to fill.
   */
  public static TripBO createEmptyTrip() {
    TripBO trip = new TripBO();
    trip.setId(DeviceIds.generateId());
    trip.setName("");
    trip.setDesc("");
    Calendar now = Calendar.getInstance();
    trip.setStartDate(now.getTime());
    trip.setEndDate(now.getTime());
    trip.setOwnerMac(DeviceIds.getDeviceId());
    List<String> shooters = new ArrayList<String>();
    shooters.add(DeviceIds.getDeviceId());
    trip.setTripShooters(shooters);
    trip.setDeletedShooterMacs(new ArrayList<String>());
    trip.setVersion(0L);
    return trip;
  }
}
