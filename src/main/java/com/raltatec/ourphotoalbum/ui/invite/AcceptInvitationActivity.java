/*
 * Lists trip invitations for the user to accept or reject, combining pending invites with one that
 * may arrive in the intent's data URI. An "Accept" or "Reject" action resolves that invite at once
 * and closes the screen. After creation, each invite whose owner is unknown is looked up through
 * ResponseListener, which may drop the invite from the shared list and refresh the adapter. Once
 * every invite is resolved, onAllInvitationsAnswered chooses the next screen.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.ui.LandingActivity;

import java.util.ArrayList;
import java.util.List;

public class AcceptInvitationActivity extends BaseToolbarActivity implements InvitationAdapter.InvitationAdapterListener {

    /**
     * These fields are package-visible so that ResponseListener can edit the list and refresh the
     * adapter.
     */
    InvitationAdapter invitationAdapter;
    List<TripInvite> invitations = new ArrayList<>();
    private TextView emptyMessage;

    @Override
    public final void onAllInvitationsAnswered() {
        // once every invitation is resolved, open the album of a single
        // joined invitation, or the landing screen otherwise
        Intent intent;
        // Nothing happens until every invitation is resolved. An empty list counts as done and
        // leads to the landing screen.
        boolean done = true;
        for (TripInvite inv: invitations) {
            if (!inv.isResolved()) {
                done = false;
                break;
            }
        }
        if (done) {
            // Only a single joined invitation opens its album directly. For example, two joined
            // invites go to the landing screen instead.
            if (invitations.size() == 1 && invitations.get(0).state == TripInvite.InviteState.JOINED) {
                TripInvite accepted = invitations.iterator().next();
                String tripId = accepted.getTrip().getId();
                intent = new Intent(this, AlbumGridActivity.class)
                        .putExtra("generated trip id", tripId);
            } else {
                intent = new Intent(this, LandingActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        emptyMessage = (TextView) findViewById(R.id.empty_message);
        invitationAdapter = new InvitationAdapter(invitations, this);
        // Shows the empty message whenever a full refresh leaves no items. Only onChanged is
        // overridden, so item-range notifications do not update the message.
        invitationAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                emptyMessage.setVisibility(invitationAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        ((RecyclerView) findViewById(R.id.list)).setAdapter(invitationAdapter);
        invitations.addAll(TripInvite.getPendingInvites());
        if (getIntent().getData() != null) {
            TripInvite newInvite = TripInvite.fromUri(getIntent().getData());
            if (newInvite != null) {
                // Relies on TripInvite equality so the URI invite is not listed twice. A new
                // invite is placed first.
                if (!invitations.contains(newInvite)) {
                    invitations.add(0, newInvite);
                }
                if ("Accept".equals(getIntent().getAction())) {
                    // The invite is accepted only while it is still pending; otherwise the list
                    // stays open.
                    if (newInvite.isPending()) {
                        newInvite.accept();
                        startActivity(new Intent(this, AlbumGridActivity.class)
                                .putExtra("generated trip id", newInvite.getTrip().getId()));
                        finish();
                    }
                } else if ("Reject".equals(getIntent().getAction())) {
                    // Rejecting also requires isMember; otherwise the activity stays open with the
                    // list.
                    if (newInvite.isPending() && newInvite.isMember()) {
                        newInvite.reject();
                        finish();
                    }
                }
            }
        }
        // A single refresh after all list edits also sets the initial visibility of the empty
        // message.
        invitationAdapter.notifyDataSetChanged();
        Intent intent = getIntent();
        intent.getAction();
        intent.getData();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Analytics.trackActivity(this);
        // Lookups start here, after the list and adapter exist, so callbacks can edit both.
        for (int i=0; i < invitations.size(); i++) {
            final TripInvite invitation = invitations.get(i);
            if (!invitation.isOwnerKnown()) {
                invitation.requestJoin(new ResponseListener(this, invitation));
            }
        }
    }
}
