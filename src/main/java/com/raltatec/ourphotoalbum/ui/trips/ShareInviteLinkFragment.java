/*
 * Builds a trip invite screen: onCreate loads the trip named by the "generated trip id" argument,
 * and onCreateView shows an invite message, creates a TripInvite for the trip and asks it for a
 * short link. When the callback delivers the link it is kept in the public inviteLink field, which
 * ShareInviteLinkActivity checks before sending, and shown in the link view if the activity is
 * still there.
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
import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;

public final class ShareInviteLinkFragment extends Fragment {

  private TextView messageView;
  private TextView linkView;
  private View rootView;

  public TripBO trip;
  public TripInvite inviteLinkGenerator;
  /**
   * Null until the fetchShortLink callback has run.
   */
  public String inviteLink;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String tripId = getArguments().getString("generated trip id");
    trip = new ServiceLocator().getContactRepository().getTrip(tripId);
  }
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.share_invite_link_layout, container, false);
    messageView = rootView.findViewById(R.id.message);
    messageView.setText(Html.fromHtml(getResources().getString(R.string.photor_invite_trip_link, trip.getName())));
    linkView = rootView.findViewById(R.id.link);
    inviteLinkGenerator = new TripInvite(trip);
    inviteLinkGenerator.fetchShortLink(new ResultCallback<String>() {
      @Override
      public void onResult(String link) {
        // Stored before the activity check, so the link is kept for sharing even when the view is
        // not updated.
        inviteLink = link;
        // Skips view and resource access once the fragment has no activity or its activity is
        // finishing; getResources needs the fragment to be attached.
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }
        linkView.setText(Html.fromHtml(getResources().getString(R.string.album_invite_link, link)));
      }
    });
    return rootView;
  }
}
