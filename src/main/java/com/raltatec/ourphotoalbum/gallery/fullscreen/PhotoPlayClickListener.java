/*
 * Play-button listener for video pages that sends an implicit view intent from the pager's
 * activity, asking Android to open the item's URI in an installed app that can play MP4 video.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class PhotoPlayClickListener implements View.OnClickListener {

    private final FullscreenPagerAdapter adapter;
    private final FullscreenPagerAdapter.PageViewHolder holder;

    private PhotoPlayClickListener(FullscreenPagerAdapter adapter, FullscreenPagerAdapter.PageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(FullscreenPagerAdapter adapter, FullscreenPagerAdapter.PageViewHolder holder) {
        return new PhotoPlayClickListener(adapter, holder);
    }

    @Override
    public final void onClick(View view) {
        // Uses item.uri (file://...) and forces video/mp4.
        Uri uri = Uri.parse(holder.item.uri);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // setDataAndType replaces the data set by the constructor and adds the MIME type, which
        // decides which apps can receive the intent.
        intent.setDataAndType(uri, "video/mp4");
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can play the video; nothing to start.
        }
    }
}
