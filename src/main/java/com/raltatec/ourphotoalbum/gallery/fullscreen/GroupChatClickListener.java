/*
 * Click listener for the group chat screen that looks up the send button by id and simulates a
 * click on it; the lookup happens on every click, so the button must exist in the activity's
 * current layout.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

import com.raltatec.ourphotoalbum.gallery.R;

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
        // the send button's own click handler adds the comment
        activity.findViewById(R.id.new_comment_send).performClick();
    }
}
