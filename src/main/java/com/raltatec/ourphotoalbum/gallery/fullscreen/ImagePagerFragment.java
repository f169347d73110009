/*
 * Shows a swipeable fullscreen pager of photos, starting at the image path passed in the
 * arguments. The photos come from one folder, or from a topic's trip directories plus its unseen
 * received paths. The photo list is built with PhotoGrid and handed to FullscreenPagerAdapter, and
 * the hosting FullscreenActivity loads the image for each selected page. While the pager is shown,
 * the fragment listens on the event bus for the topic. Image events are passed to
 * ImageUpdateRunnable on the UI thread, which edits the adapter's list and reads currentPosition.
 * If the starting path is not in the list, the activity is finished instead.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;

public class ImagePagerFragment extends android.support.v4.app.Fragment implements EventBus.TopicSubscriber {
    
    EventBus messageBus = EventBusProvider.getInstance();
    
    FullscreenPagerAdapter pagerAdapter;
    
    ViewPager pager;
    int currentPosition;
    String topic;
    String folder;
    
    View rootView;
    
    FullscreenSnackbarHolder fullscreenController;
    
    @Override public void onEvent(final Event event) {
        // Only ImageEvent instances are acted on. The update is posted to the UI thread because it
        // changes the adapter and reloads the shown image.
        if (event instanceof ImageEvent) {
            getActivity().runOnUiThread(ImageUpdateRunnable.create(this, event));
        }
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        
        // The folder argument is optional: when present, only that folder is listed; otherwise the
        // topic decides which directories and unseen paths are used.
        topic = getArguments().getString("topic");
        folder = getArguments().getString("com.raltatec.ourphotoalbum.gallery.image_pager.FOLDER");
        
        String imagePath = getArguments().getString("imageFilePath");
        rootView = inflater.inflate(R.layout.fr_image_pager,
                container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        PhotoGrid.Builder builder = PhotoGrid.builder().withoutSubfolders();
        if (folder != null) {
            builder.withFolder(new File(folder));
        } else {
            builder.withFolders(TripDirectories.getTripDirectories(topic))
                    .withReceivedPaths(UnseenTracker.getInstance().loadUnseen(topic));
        }
        pagerAdapter = new FullscreenPagerAdapter(
                (FullscreenActivity)getActivity(), builder.build(getActivity()), topic);
        // indexOf yields -1 when the requested image is not in the built list, which selects the
        // early-exit branch below.
        currentPosition = pagerAdapter.files.indexOf(imagePath);
        
        // For an unlisted path, the file is scanned and indexed and the activity closes. The
        // subscription and snackbar holder are then never created, so fullscreenController stays
        // null.
        if (currentPosition < 0) {
            PhotoFiles.scanAndIndex(getContext(), imagePath);
            getActivity().finish();
        } else {
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentPosition);
            ((FullscreenActivity)getActivity()).loadImage(
                    pagerAdapter.getItem(currentPosition).path);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageSelected(final int position) {
                    // Kept in sync because ImageUpdateRunnable reloads the image at this index
                    // after the list changes.
                    currentPosition = position;
                    ((FullscreenActivity)getActivity()).loadImage(pagerAdapter.getItem(currentPosition).path);
                }
                
                @Override public void onPageScrollStateChanged(final int state) {
                }
                
                @Override public void onPageScrolled(
                        final int position,
                        final float positionOffset, final int positionOffsetPixels) {
                }
            });
            // Subscribing only here means events arrive only once the adapter and pager are in
            // place.
            messageBus.subscribeTopic(topic, this);
            
            fullscreenController = new FullscreenSnackbarHolder(
                    (FullscreenActivity)getActivity(),
                    topic,
                    pagerAdapter,
                    pager);
        }
        return rootView;
    }
    
    @Override public void onDestroyView() {
        super.onDestroyView();
        // Stops events from reaching ImageUpdateRunnable after the pager views are gone.
        messageBus.unsubscribeTopic(topic, this);
    }
    
    @Override public void onPause() {
        super.onPause();
        // Null when the requested image was not listed and the activity finished early.
        if (fullscreenController != null) {
            fullscreenController.dismissSnackbar();
        }
    }
}
