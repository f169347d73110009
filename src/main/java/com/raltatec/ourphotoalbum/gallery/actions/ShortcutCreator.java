/*
 * Builds a home-screen shortcut for a trip. It loads the trip, makes a launch intent for
 * IntroActivity that carries the trip id, and loads the trip's cover photo, or the app icon, as a
 * bitmap sized for launcher icons. It then broadcasts a legacy install-shortcut intent. Because
 * the bitmap load blocks, run() is meant for a background thread, and it reports success or
 * failure by posting a toast runnable to the UI thread.
 */
package com.raltatec.ourphotoalbum.gallery.actions;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.ImageRequest;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.setup.IntroActivity;
import com.raltatec.ourphotoalbum.ui.trips.list.TripCardAdapter;
import com.bumptech.glide.Glide;

final class ShortcutCreator implements Runnable {
    private final String tripId;

    private final FragmentActivity activity;

    private ShortcutCreator(String tripId, FragmentActivity activity) {
        this.tripId = tripId;
        this.activity = activity;
    }

    public static Runnable create(String tripId, FragmentActivity activity) {
        return new ShortcutCreator(tripId, activity);
    }

    @Override
    public void run() {
        final String tripId = this.tripId;
        final FragmentActivity activity = this.activity;
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);

        // The action embeds the trip id, so shortcuts for different trips carry distinct intents,
        // because extras alone do not make two intents unequal. CLEAR_TASK asks for the app's
        // existing task to be cleared when the shortcut launches it.
        final Intent intent = new Intent(activity, IntroActivity.class)
                .putExtra("generated trip id", tripId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setAction("photor " + tripId);

        MediaItem coverPhoto = TripCardAdapter.findCoverPhoto(trip);

        final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Both bitmap dimensions use the launcher's large icon size, which gives a square icon.
        final int requestedIconSize = activityManager.getLauncherLargeIconSize();

        Bitmap coverPhotoBitMap;
        try {
            ImageRequests req = (ImageRequests) Glide.with(activity);
            ImageRequest<Bitmap> imageReq = req.asBitmap();
            // A trip with no cover photo gets the app's launcher drawable as its shortcut icon.
            if (coverPhoto != null) {
                // get() waits for Glide to finish decoding, which is why this runnable must not
                // run on the main thread.
                coverPhotoBitMap = imageReq
                        .load(coverPhoto.path)
                        .submit(requestedIconSize, requestedIconSize)
                        .get(); // Cruise in current thread itself

            } else {
                coverPhotoBitMap = imageReq
                        .load(R.drawable.ic_launcher)
                        .submit(requestedIconSize, requestedIconSize)
                        .get(); // Cruise in current thread itself
            }
        } catch (Exception shrapnel) {
            // Any load failure, including interruption of the wait, is logged and shown as the
            // failure toast, and the method returns without broadcasting anything.
            Log.e("GALLERY_DATA", "While creating circle cropped album shortcut icon for " + tripId, shrapnel);
            activity.runOnUiThread(new ShortcutFailedToast(activity));
            return;
        }

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", trip.getName());
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
                coverPhotoBitMap);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // The shortcut's name is the trip name and its tap action is the IntroActivity intent
        // built above.
        activity.sendBroadcast(shortcutIntent); // Create the shortcut
        activity.runOnUiThread(new ShortcutCreatedToast(activity));
    }
}
