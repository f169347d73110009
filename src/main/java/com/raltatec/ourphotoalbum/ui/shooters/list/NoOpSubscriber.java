/*
 * Shared ResultCallback that ignores whatever result it receives. It is passed where an API needs
 * a callback but the caller does not use the result, such as prefetching a trip invite short link.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;

final class NoOpSubscriber implements ResultCallback {
    private static final NoOpSubscriber INSTANCE;

    static {
        INSTANCE = new NoOpSubscriber();
    }

    private NoOpSubscriber() {
    }

    public static ResultCallback getInstance() {
        return NoOpSubscriber.INSTANCE;
    }

    @Override
    public final void onResult(final Object o) {
    }
}
