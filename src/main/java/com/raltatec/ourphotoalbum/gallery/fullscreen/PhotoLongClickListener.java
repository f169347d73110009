/*
 * Long-press listener that opens the actions dialog using the adapter's activity and two strings
 * fixed at creation; the pager adapter supplies the item's path as title and its folder path as
 * path.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.view.View;

final class PhotoLongClickListener implements View.OnLongClickListener {

    private final FullscreenPagerAdapter adapter;
    private final String title;
    private final String path;

    private PhotoLongClickListener(FullscreenPagerAdapter adapter, String title, String path) {
        this.adapter = adapter;
        this.title = title;
        this.path = path;
    }

    public static View.OnLongClickListener create(FullscreenPagerAdapter adapter, String title, String path) {
        return new PhotoLongClickListener(adapter, title, path);
    }

    @Override
    public final boolean onLongClick(View view) {
        FullscreenActivity.showActionsDialog(adapter.activity, title, path);
        // Returning true marks the long press as consumed, so no ordinary click fires after it.
        return true;
    }
}
