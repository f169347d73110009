/*
 * Hosts ShareInviteLinkFragment with a copy of this activity's intent extras, and sends the invite
 * through the fragment's TripInvite when the share handler runs. Sharing does nothing until the
 * fragment's short link has arrived.
 */
package com.raltatec.ourphotoalbum.ui.trips;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.raltatec.ourphotoalbum.R;

public class ShareInviteLinkActivity extends AppCompatActivity {

  private ShareInviteLinkFragment fragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.trip_create_base);
    fragment = new ShareInviteLinkFragment();
    Bundle args = new Bundle();
    args.putAll(getIntent().getExtras());
    fragment.setArguments(args);
    getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
  }

  public void shareInviteMessage(View view) {
    if (fragment.inviteLink != null) {
      fragment.inviteLinkGenerator.sendInvite(this, fragment.inviteLink);
    }
  }
}
