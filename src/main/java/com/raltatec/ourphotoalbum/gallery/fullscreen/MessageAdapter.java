package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;

import java.util.List;

/**
 * Shows each message with sender name and relative time. Unread messages get the "new" background
 * and are reported through the listener when their row is attached.
 */
public final class MessageAdapter extends RecyclerView.Adapter {
    
    private List<Message> messages;
    
    boolean darkTheme = true;
    
    private OnMarkReadListener markReadListener;
    
    public MessageAdapter(
            List<Message> messages,
            OnMarkReadListener markReadListener) {
        this.messages = messages;
        this.markReadListener = markReadListener;
    }
    
    @Override public final int getItemCount() {
        return messages.size();
    }
    
    @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CommentViewHolder vh = (CommentViewHolder) holder;
        Message message = messages.get(position);
        Shooter shooter = CommentStoreHolder.commentStore.getShooter(message.getActorMac());
        // Falls back to "<Deleted Device>" when no shooter matches the actor; this device's own
        // messages show "You".
        String name = "<Deleted Device>";
        if (shooter != null) {
            name = shooter.getDisplayName();
            if (DeviceIds.getDeviceId().equals(shooter.getMacAddr())) {
                name = "You";
            }
        }
        vh.nameView.setText(name);
        // Text and time are set only for non-null text; getActionDate is read only in that case.
        if (message.getMessage() != null) {
            vh.messageView.setText(message.getMessage());
            vh.timestampView.setText(DateUtils.getRelativeTimeSpanString(vh.itemView.getContext(),
                    message.getActionDate().getTime()));
        }
        // Read rows get a background chosen by darkTheme; unread rows always get the "new"
        // background.
        if (message.getRead()) {
            vh.itemView.setBackgroundResource(darkTheme
                    ? R.drawable.shape_comment_background
                    : R.drawable.shape_comment_background_light);
        } else {
            vh.itemView.setBackgroundResource(R.drawable.shape_comment_background_new);
        }
    }
    
    @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup container, final int viewType) {
        return new CommentViewHolder(LayoutInflater.from(container.getContext()).inflate(
            darkTheme ? R.layout.item_comment :
                    R.layout.item_comment_light, container, false));
    }
    
    /**
     * Marks a message read when its row comes on screen, not when it is bound. A position of -1
     * (layout pending) is skipped. The adapter never changes getRead itself, so the listener fires
     * on each attach until the message's read flag changes.
     */
    @Override public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = ((CommentViewHolder) holder).getLayoutPosition();
        if (position >= 0) {
            Message message = messages.get(position);
            if (!message.getRead()) {
                markReadListener.onMarkRead(message);
            }
        }
    }
    
    final class CommentViewHolder extends RecyclerView.ViewHolder {
        
        public final TextView nameView;
        public final TextView timestampView;
        public final TextView messageView;
        
        public CommentViewHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            messageView = (TextView) itemView.findViewById(R.id.message);
        }
    }
    
    public interface OnMarkReadListener {
        void onMarkRead(Message message);
    }
}
