/*
 * Single shared listener that saves each message passed to its onMarkRead callback through the
 * static comment store; it holds no state of its own, so one instance can be handed to any
 * adapter.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;

final class CommentSelectListener implements MessageAdapter.OnMarkReadListener {

    private static final CommentSelectListener INSTANCE = new CommentSelectListener();

    private CommentSelectListener() {
    }

    public static MessageAdapter.OnMarkReadListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onMarkRead(Message message) {
        CommentStoreHolder.commentStore.saveMessage(message);
    }
}
