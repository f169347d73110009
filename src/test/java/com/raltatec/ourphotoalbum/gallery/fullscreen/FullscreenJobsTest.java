/*
 * Drives the fullscreen viewer, group chat and photo editor under Robolectric on a "Beach" album
 * that GalleryFixture fills with photos a and b. Each screen is opened with the album id as
 * "topic" and a file path as "imageFilePath". Work posted to the main looper runs through idle();
 * the clock moves only through idleFor. Work on other threads is waited for with polling loops and
 * sleeps, each with a fixed bound so a test fails instead of hanging. Started intents are read
 * from the shadow activity's queue, and a chooser's target from its EXTRA_INTENT.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.ui.trips.list.MoveToAlbumDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullscreenJobsTest {
    /**
     * Set again in setUp, so every test gets a new album with two indexed photos.
     */
    String trip;
    File dir;
    File a;
    File b;

    @Before
    public void setUp() throws Exception {
        GalleryFixture.setUp();
        trip = GalleryFixture.newAlbum("Beach");
        dir = GalleryFixture.albumDir(trip);
        a = GalleryFixture.photo(dir, "a.jpg", "Beach");
        b = GalleryFixture.photo(dir, "b.jpg", "Beach");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and pager fragment
     * exist when it returns.
     */
    private FullscreenActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class)
                .putExtra("topic", trip).putExtra("imageFilePath", photo.getAbsolutePath());
        return Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper without moving the clock; delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the photo action menu (icon_more) by its label. */
    private static void pickAction(FullscreenActivity activity, Actions action) {
        // The dialog's list items are the Actions values themselves, so == finds the row; a
        // missing action fails the test with its name.
        activity.findViewById(R.id.icon_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i) == action) {
                menu.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(action + " not offered");
    }

    @Test
    public void viewerPagesThroughTheAlbumMarksSeenAndFollowsImageEvents() throws Exception {
        // b is marked unseen before a is opened; paging to b must clear the mark.
        UnseenTracker.getInstance().saveUnseen(new HashSet<>(Collections.singleton(b.getAbsolutePath())), trip);
        FullscreenActivity activity = open(a);
        ImagePagerFragment pager = activity.pagerFragment;
        assertEquals(2, pager.pagerAdapter.getCount());
        // The album's owner is this device, so the label reads "Shared by you".
        assertEquals("Shared by you", ((android.widget.TextView) activity.findViewById(R.id.image_shared_by)).getText().toString());

        // The position of b is looked up in the adapter's files rather than assumed.
        pager.pager.setCurrentItem(pager.pagerAdapter.files.indexOf(b.getAbsolutePath()));
        idle();
        assertEquals(b.getAbsolutePath(), activity.imagePath);
        assertTrue(UnseenTracker.getInstance().loadUnseen(trip).isEmpty());

        File c = GalleryFixture.photo(dir, "c.jpg", "Beach");
        // An image event on the album topic grows the pager from 2 to 3 pages.
        EventBusProvider.getInstance().publish(trip, GalleryFixture.newImage(c));
        idle();
        assertEquals(3, pager.pagerAdapter.getCount());
    }

    @Test
    public void deleteWaitsFiveSecondsForUndo() {
        FullscreenActivity activity = open(a);
        activity.findViewById(R.id.delete).performClick();
        // Delete takes the photo out of the pager at once, and the snackbar's action undoes it.
        assertEquals(1, activity.pagerFragment.pagerAdapter.getCount());
        activity.pagerFragment.fullscreenController.snackbar.getView()
                .findViewById(android.support.design.R.id.snackbar_action).performClick();
        // After undo, even 6 s later the photo is back and the file is still there.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(2, activity.pagerFragment.pagerAdapter.getCount());
        assertTrue(a.exists());

        activity.findViewById(R.id.delete).performClick();
        // Without undo, the file is still there after 4 s and gone after 6 s, so the delete runs
        // between 4 and 5... between 4 and 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertTrue(a.exists());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(a.exists());
    }

    @Test
    public void shareSetAsAndPlayStartTheirIntents() throws Exception {
        FullscreenActivity activity = open(a);
        activity.findViewById(R.id.upload).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(android.net.Uri.fromFile(a), share.getParcelableExtra(Intent.EXTRA_STREAM));

        pickAction(activity, Actions.SET_AS);
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        // A page holder is built by hand for a video file the test never writes; the play click
        // uses only the item's path.
        FullscreenPagerAdapter.PageViewHolder page = activity.pagerFragment.pagerAdapter.new PageViewHolder();
        page.item = new com.raltatec.ourphotoalbum.android.utils.MediaItem(new File(dir, "v.mp4").getAbsolutePath());
        PhotoPlayClickListener.create(activity.pagerFragment.pagerAdapter, page).onClick(null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The type comes from the ".mp4" extension, and the data URI has the file scheme.
        assertEquals("video/mp4", play.getType());
        assertEquals("file", play.getData().getScheme());
        // with no app that plays videos, nothing starts and the viewer stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PhotoPlayClickListener.create(activity.pagerFragment.pagerAdapter, page).onClick(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void photoMenuMovesToAnotherAlbumAndDeletesOwnPhotoFromEveryone() throws Exception {
        String other = GalleryFixture.newAlbum("Hills");
        // The picker's callback takes a Trip entity, so the target album is loaded from the
        // database.
        Trip hills = new TripDatabase().tripDao.findByGeneratedId(other);
        FullscreenActivity activity = open(a);
        pickAction(activity, Actions.MOVE_TO_ALBUM);
        MoveToAlbumDialog picker = (MoveToAlbumDialog) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof MoveToAlbumDialog).findFirst().get();
        // the move ends with the new photo's event, after the app's own subscribers have had it
        List<String> filed = new java.util.concurrent.CopyOnWriteArrayList<>();
        // filed records the topic of every ImageEvent. A CopyOnWriteArrayList lets events added
        // from another thread be read safely by the loop below.
        EventBusProvider.getInstance().subscribeType(ImageEvent.class,
                (com.raltatec.ourphotoalbum.message.bus.EventBus.TypedSubscriber<ImageEvent>) (topic, event) -> filed.add(topic));
        // Calls the picker's callback directly, as if Hills had been chosen.
        picker.mCallback.update(null, hills);
        File moved = new File(GalleryFixture.albumDir(other), "a.jpg");
        // Up to 200 rounds of 20 ms, about 4 s, until an image event arrives on the target album's
        // topic.
        for (int i = 0; i < 200 && !filed.contains(other); i++) {
            idle();
            Thread.sleep(20);
        }
        // The photo keeps its name in the target album's folder and no longer exists in the source
        // folder.
        assertTrue(moved.exists());
        assertFalse(a.exists());

        pickAction(open(b), Actions.DELETE_FROM_EVERYONE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(b.exists());
    }

    @Test
    public void syncStatusShowsEveryoneHasIt() {
        FullscreenActivity activity = open(a);
        ImageView status = (ImageView) activity.findViewById(R.id.icon_sync_status);
        // The album's only member is this device, and the status dialog reports that everyone
        // received the photo.
        assertEquals(android.view.View.VISIBLE, status.getVisibility());
        status.performClick();
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.everyone_received), message.getText().toString());
    }

    @Test
    public void commentIsStoredListedAndMarkedReadButBlankIsNot() {
        FullscreenActivity activity = open(a);
        EditText input = (EditText) activity.findViewById(R.id.new_comment);
        // A comment of only spaces must store nothing.
        input.setText("   ");
        activity.findViewById(R.id.new_comment_send).performClick();
        assertTrue(CommentStoreHolder.commentStore.getMessages(a.getAbsolutePath()).isEmpty());

        input.setText("Nice view");
        activity.findViewById(R.id.new_comment_send).performClick();
        idle();
        List<Message> messages = CommentStoreHolder.commentStore.getMessages(a.getAbsolutePath());
        assertEquals("Nice view", messages.get(0).getMessage());
        // Your own comment is stored as already read and shown in the list, and the input is
        // cleared.
        assertTrue(messages.get(0).getRead());
        assertEquals(1, activity.commentList.adapter.getItemCount());
        assertEquals("", input.getText().toString());
        // The comment is also written to a file in the album folder: messages/<MAC with dashes>/
        // plus the photo name with .txt for .jpg, so a.jpg gives a.txt.
        assertTrue(new File(dir, "messages/" + GalleryFixture.MAC.replace(':', '-') + "/a.txt").exists());
    }

    @Test
    public void groupChatSendsToTheAlbumChat() {
        // The album chat uses the path "0" inside the album folder as its entity.
        String chat = new File(dir, "0").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("topic", trip).putExtra("imageFilePath", chat);
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // The title is "Chat - " followed by the album name.
        assertEquals("Chat - Beach", activity.getSupportActionBar().getTitle().toString());
        ((EditText) activity.findViewById(R.id.new_comment)).setText("Hello all");
        activity.findViewById(R.id.new_comment_send).performClick();
        idle();
        assertEquals("Hello all", CommentStoreHolder.commentStore.getMessages(chat).get(0).getMessage());
        assertEquals(1, activity.commentsFragment.adapter.getItemCount());
    }

    @Test
    public void editorSavesAPhotorCopyAndReturnsItsPath() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("topic", trip).putExtra("imageFilePath", a.getAbsolutePath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView filters = activity.findViewById(R.id.fullscreen_content_controls);
        // There is one filter entry per FilterEnum value, and the first one is labelled "Reset".
        assertEquals(FilterEnum.values().length, filters.getAdapter().getItemCount());
        idle();
        assertEquals("Reset", ((TextView) filters.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The bitmap loads on another thread; wait up to 50 × 20 ms, about 1 s.
        for (int i = 0; i < 50 && activity.sourceBitmap == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Saving writes a copy beside the original with "_photor" added to the name (a.jpg gives
        // a_photor.jpg) and returns its path as the result.
        File saved = new File(dir, "a_photor.jpg");
        assertTrue(saved.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("imageFilePath"));
    }

    @Test
    public void applyWhileThePhotoIsStillLoadingDoesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("topic", trip).putExtra("imageFilePath", a.getAbsolutePath());
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // the loading thread sets outputAllocation last; then the editor is put back as it is before
        for (int i = 0; i < 250 && activity.outputAllocation == null; i++) {
            Thread.sleep(20);
        }
        idle();
        // The fields are cleared so the editor looks as if it has not loaded. Picking filter 1 and
        // applying must then leave Save hidden.
        activity.sourceBitmap = activity.filteredBitmap = null;
        activity.outputAllocation = null;
        ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.fullscreen_content_controls)).getChildAt(1).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_save).isVisible());
    }
}
