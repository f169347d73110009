/*
 * Replaces a comment fragment's message list with a new list in one step and redraws it,
 * optionally scrolling to the last entry; it writes directly to the fragment's messages list,
 * adapter and recycler view.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import java.util.List;

final class CommentListRunnable implements Runnable {

    private final CommentListFragment fragment;
    private final List comments;
    private final boolean reversed;

    private CommentListRunnable(CommentListFragment fragment, List comments, boolean reversed) {
        this.fragment = fragment;
        this.comments = comments;
        this.reversed = reversed;
    }

    public static Runnable create(CommentListFragment fragment, List comments, boolean reversed) {
        return new CommentListRunnable(fragment, comments, reversed);
    }

    @Override
    public final void run() {
        // Clearing and then adding leaves no old entries behind; the adapter refresh comes after
        // both steps so the view shows the finished list.
        fragment.messages.clear();
        fragment.messages.addAll(comments);
        fragment.adapter.notifyDataSetChanged();
        if (reversed) {
            fragment.recyclerView.scrollToPosition(fragment.messages.size() - 1);
        }
    }
}
