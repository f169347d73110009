/*
 * Click handler for the create-new-album row of TripListAdapter. It opens the dialog held by
 * CommentStoreHolder.commentStore through the support fragment manager of the adapter's activity,
 * which it reads at click time.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.view.View;

import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;

final class CreateButtonClickListener implements View.OnClickListener {

    private final TripListAdapter adapter;

    private CreateButtonClickListener(TripListAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(TripListAdapter adapter) {
        return new CreateButtonClickListener(adapter);
    }

    @Override public final void onClick(View v) {
        CommentStoreHolder.commentStore.showDialogFragment(adapter.activity.getSupportFragmentManager());
    }
}
