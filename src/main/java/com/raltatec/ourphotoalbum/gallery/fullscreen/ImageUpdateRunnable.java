/*
 * Applies one ImageEvent to the fullscreen pager's file list on the UI thread. A new_image path is
 * added unless already listed. A delete_image path is removed, except that deleting the only
 * remaining item finishes the activity. Afterwards the adapter is notified and the activity
 * finishes if the list is empty; otherwise the image at the fragment's currentPosition is
 * reloaded.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.util.Log;

import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.MediaUtils;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

final class ImageUpdateRunnable implements Runnable {
    
    private final ImagePagerFragment fragment;
    private final Event event;
    
    private ImageUpdateRunnable(
            final ImagePagerFragment fragment,
            final Event event) {
        this.fragment = fragment;
        this.event = event;
    }
    
    public static Runnable create(final ImagePagerFragment fragment, final Event event) {
        return new ImageUpdateRunnable(fragment, event);
    }
    
    @Override public final void run() {
        // The cast holds because ImagePagerFragment.onEvent creates this runnable only for
        // ImageEvent instances.
        ImageEvent imgEvent = (ImageEvent) event;
        // position is -1 when the path is not listed. It serves both as the duplicate check for
        // new images and as the index to remove.
        int position = fragment.pagerAdapter.files.indexOf(imgEvent.path);
        switch (imgEvent.operation) {
            case new_image:
                if (position >= 0) {
                    // Image is already listed
                    break;
                }
                MediaItem item = new MediaItem(imgEvent.path);
                item.sortMode = MediaUtils.getMediaType(imgEvent.path);
                fragment.pagerAdapter.files.addNewItem(item);
            break;
            case delete_image:
                if (position == -1) {
                    break;
                }
                // Closing here instead of removing avoids leaving the pager with no page to show.
                if (fragment.pagerAdapter.files.getItemCount() == 1) {
                    // This was the last photo
                    fragment.getActivity().finish();
                    return;
                }
                fragment.pagerAdapter.files.removeItem(position);
                break;
            default:
                break;
        }
        
        // A failure while notifying is logged and swallowed, so the checks and reload below still
        // run.
        try {
            fragment.pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("IMG_PAGER", "Error while rendering image updates: " + e.getMessage(), e);
        }
        
        if (fragment.pagerAdapter.files.isEmpty()) {
            fragment.getActivity().finish();
            return;
        }
        
        ((FullscreenActivity)fragment.getActivity()).loadImage(
                fragment.pagerAdapter.getItem(fragment.currentPosition).path);
    }
}
