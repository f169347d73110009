/*
 * Handles the owner lookup for one invitation. An EMPTY status removes the invitation from the
 * activity's list, and every result triggers a full adapter refresh, so both the list and the
 * empty message update.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup;

final class ResponseListener implements ShooterLookup.LookupCallback {
    private final AcceptInvitationActivity activity;
    private final TripInvite invitation;

    ResponseListener(AcceptInvitationActivity activity, TripInvite invitation) {
        this.activity = activity;
        this.invitation = invitation;
    }

    @Override
    public final void onResult(Shooter owner, int status) {
        if (status == LookupStatus.EMPTY) {
            activity.invitations.remove(invitation);
        }
        activity.invitationAdapter.notifyDataSetChanged();
    }
}
