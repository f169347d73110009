/*
 * Reads the caller's list directly without copying it, so changes to that list appear after the
 * next notify. A click answers that row's invite through accept or reject, rebinds every row, then
 * calls the listener.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;

import java.util.List;

/**
 * One row per invitation with its request message and Accept / Reject buttons, which are enabled
 * only while the invitation is pending. Every answer is reported to the listener.
 */
final class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationHolder> {

    interface InvitationAdapterListener {
        void onAllInvitationsAnswered();
    }

    private final List<TripInvite> invitations;
    private final InvitationAdapterListener listener;

    InvitationAdapter(List<TripInvite> invitations, InvitationAdapterListener listener) {
        this.invitations = invitations;
        this.listener = listener;
    }

    @Override
    public final InvitationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the row takes the parent's layout params but leaves attaching
        // to RecyclerView.
        return new InvitationHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invitation, parent, false));
    }

    @Override
    public final void onBindViewHolder(InvitationHolder holder, int position) {
        final TripInvite invite = invitations.get(position);
        // The message is parsed as HTML, so any tags in it format the text instead of showing
        // literally.
        holder.message.setText(Html.fromHtml(invite.getRequestMessage()));
        // The buttons' state is set on every bind, because a recycled holder otherwise keeps the
        // state of the row it showed before.
        holder.accept.setEnabled(invite.isPending());
        holder.reject.setEnabled(invite.isPending());
        // Listeners are set again on each bind, so a recycled holder acts on the invite now at
        // this position.
        holder.accept.setOnClickListener(v -> {
            invite.accept();
            answered();
        });
        holder.reject.setOnClickListener(v -> {
            invite.reject();
            answered();
        });
    }

    private void answered() {
        // Rebinding makes the answered row re-read isPending for its buttons. The listener is then
        // called after each single answer.
        notifyDataSetChanged();
        listener.onAllInvitationsAnswered();
    }

    @Override
    public final int getItemCount() {
        return invitations.size();
    }

    static final class InvitationHolder extends RecyclerView.ViewHolder {
        final TextView message;
        final Button accept;
        final Button reject;

        InvitationHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            accept = (Button) itemView.findViewById(R.id.accept);
            reject = (Button) itemView.findViewById(R.id.reject);
        }
    }
}
