/*
 * Shows one trip's photo album by placing a TripAlbumFragment into a RelativeLayout built in code,
 * with the trip id taken from the "generated trip id" extra. onCreate hands the fragment the trip
 * id and subscribes it to the event bus under that id as topic. onDestroy unsubscribes the same
 * pair and empties the unseen set stored for the trip. Back and the home arrow first give the
 * fragment a chance to clear its selection. A successful result for request 123 carries a bucket
 * path and starts OutboundImportActivity; every other result goes to SdCardManager.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStore;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;

import java.util.HashSet;

public class AlbumGridActivity extends AppCompatActivity {

    private String tripId;
    private TripAlbumFragment albumFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 123 counts as a bucket pick; any other pair, including
        // a cancelled 123, is passed on to SdCardManager.
        if (resultCode != RESULT_OK || requestCode != 123) {
            SdCardManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            // "bucket" is the literal that BucketSelectorActivity uses as bucketKey when it
            // returns the clicked folder's path.
            String bucket = data.getStringExtra("bucket");
            // The action is sent as the constant's name(), because OutboundImportActivity reads it
            // back with ImportSource.valueOf; the extra keys must also match the ones it reads.
            OutboundImportActivity.ImportSource action = OutboundImportActivity.ImportSource.FROM_BUCKET;
            startActivity(new Intent(this, OutboundImportActivity.class)
                          .setAction(action.name())
                          .putExtra("Media Bucket", bucket)
                          .putExtra("generated trip id", tripId));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAddParticipantsClick(View view) {
        CommentStoreHolder.commentStore.openTrip(this, tripId);

    }

    @Override
    public void onBackPressed() {
        // The screen is left only when clearSelection returns false, so a back press can be
        // consumed by the fragment instead.
        if (!albumFragment.clearSelection()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout dummyLayout = new RelativeLayout(this);
        // The id is set in code so that the transaction below has a container to replace.
        dummyLayout.setId(R.id.album_grid_dummy_layout);
        setContentView(dummyLayout);

        tripId = getIntent().getStringExtra("generated trip id");

        boolean isWelcome = CommentStoreHolder.commentStore.isTripOpen(this, tripId);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        albumFragment = new TripAlbumFragment();
        // The fields are set before commit, which only schedules the transaction, so the fragment
        // already has them when its own lifecycle starts.
        albumFragment.topic = tripId;
        albumFragment.tripId = tripId;
        albumFragment.isWelcomeAlbum = isWelcome;
        trans.replace(R.id.album_grid_dummy_layout, albumFragment);
        trans.commit();
        // onDestroy must unsubscribe with this same topic and fragment instance.
        EventBusProvider.getInstance().subscribeTopic(tripId, albumFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusProvider.getInstance().unsubscribeTopic(tripId, albumFragment);
        UnseenTracker tracker = UnseenTracker.getInstance();
        HashSet<String> unseen = tracker.loadUnseen(tripId);
        // The set is written back only when it held entries, which avoids a save when nothing
        // changed.
        if (!unseen.isEmpty()) {
            unseen.clear();
            tracker.saveUnseen(unseen, tripId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean returnValue;
        int itemId = menuItem.getItemId();
        // The home arrow goes through onBackPressed so that it clears a selection first, the same
        // as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(menuItem);
        }
        return returnValue;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // No trip was found, and the album fragment has already closed the screen.
        if (albumFragment.trip == null) {
            return;
        }
        // This runs after onStart, by which time the fragment committed in onCreate has set trip
        // and adapter.
        CommentStoreHolder.commentStore.logEvent(CommentStore.AnalyticsEvent.viewed_album_grid,
                albumFragment.trip.getName(),
                albumFragment.adapter.getItemCount());
    }

    public void onViewDetailsClick(View view) {
        CommentStoreHolder.commentStore.startTrip(tripId, this);

    }

    public void onViewSyncStatusClick(View view) {
        CommentStoreHolder.commentStore.openGallery(tripId, this);

    }
}
