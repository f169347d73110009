package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

/**
 * Each click forwards to the activity; the clicked view is not passed along.
 */
final class GroupChatClickListener implements View.OnClickListener {

    private final GroupChatActivity activity;

    private GroupChatClickListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GroupChatActivity activity) {
        return new GroupChatClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        GroupChatActivity.access$1800(activity);
    }
}
