/*
 * Shows the add-photos heading for a trip: onCreate loads the trip by the "generated trip id"
 * argument from the contact repository, and onCreateView inflates the options layout and puts the
 * trip's name into an HTML-formatted title. The host must set those arguments before the fragment
 * is created.
 */
package com.raltatec.ourphotoalbum.ui.trips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;

public final class  AddPhotosOptionsFragment extends Fragment {

  private TextView titleView;
  private TripBO trip;
  private View rootView;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String tripId = getArguments().getString("generated trip id");
    trip = new ServiceLocator().getContactRepository().getTrip(tripId);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.add_photos_options_layout, container, false);
    titleView = rootView.findViewById(R.id.title);
    // trip is set in onCreate, which runs before onCreateView.
    titleView.setText(Html.fromHtml(getString(R.string.add_photos_title, trip.getName())));
    return rootView;
  }
}
