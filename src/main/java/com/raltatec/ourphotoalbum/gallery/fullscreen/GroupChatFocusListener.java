/*
 * Focus listener that reloads the chat's comments for the activity's image file path each time its
 * view gains focus, passing true as the second argument; losing focus does nothing.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class GroupChatFocusListener implements View.OnFocusChangeListener {

    private final GroupChatActivity activity;

    private GroupChatFocusListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create(GroupChatActivity activity) {
        return new GroupChatFocusListener(activity);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.commentsFragment.loadComments(activity.imageFilePath, true);
        }
    }
}
