/*
 * Drives the grid screens under Robolectric: the album grid and its menu, the folder grid with
 * multi-select, device folders, the outbound and share-intent importers, moves to the SD card and
 * back, the launcher shortcut, and the effect of image events on album dates and unseen marks.
 * Each test starts from GalleryFixture's "Beach" album with photos a and b. Photos outside the
 * album go into public folders and are indexed in the fixture's media store. Results from worker
 * threads are waited for with await, which keeps running the main looper. fragment() finds a shown
 * fragment by type.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.camera.CameraActivity;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.ui.DevicePhotosActivity;
import com.raltatec.ourphotoalbum.ui.shooters.KnownDevicesTest;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;
import com.raltatec.ourphotoalbum.ui.trips.edit.TripDetailsActivity;
import com.raltatec.ourphotoalbum.ui.trips.edit.TripSyncStatusActivity;
import com.raltatec.ourphotoalbum.ui.trips.list.MoveToAlbumDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridJobsTest {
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of about 20 ms (about 4 s), then one more idle so results posted just
        // as the condition came true are delivered. await never fails by itself; callers assert
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private AlbumGridActivity openAlbum() {
        // The album grid takes the album id under "generated trip id", not "topic" as the
        // fullscreen screens do.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumGridActivity.class)
                .putExtra("generated trip id", trip);
        return Robolectric.buildActivity(AlbumGridActivity.class, intent).setup().get();
    }

    /**
     * Returns the first fragment of the type, or fails the test with the type's name if none is
     * shown.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void albumGridShowsUnseenFirstMembersAndFollowsEvents() throws Exception {
        UnseenTracker.getInstance().saveUnseen(new HashSet<>(Collections.singleton(b.getAbsolutePath())), trip);
        AlbumGridActivity activity = openAlbum();
        TripAlbumFragment album = fragment(activity, TripAlbumFragment.class);
        // With b unseen, row 0 is a header and b is the first photo after it. The count of 4
        // covers the two photos and two other rows.
        assertTrue(album.adapter.photos.isHeader(0));
        assertEquals(b.getAbsolutePath(), ((com.raltatec.ourphotoalbum.android.utils.MediaItem) album.adapter.photos.getItem(1)).path);
        assertEquals(4, album.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_participant).getVisibility());
        assertEquals("Beach", ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        File c = GalleryFixture.photo(dir, "c.jpg", "Beach");
        EventBusProvider.getInstance().publish(trip, GalleryFixture.newImage(c));
        idle();
        // A new image event puts a "Just In" header at the top, with the new photo right below it.
        assertEquals("Just In", album.adapter.photos.getItem(0));
        assertEquals(c.getAbsolutePath(), ((com.raltatec.ourphotoalbum.android.utils.MediaItem) album.adapter.photos.getItem(1)).path);

        // A tripDelete event on the album topic finishes the screen.
        EventBusProvider.getInstance().publish(trip, TripAction.tripDelete);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumMenuAndHeaderOpenTheirScreens() {
        AlbumGridActivity activity = openAlbum();
        shadowOf(activity).clickMenuItem(R.id.action_details);
        assertEquals(TripDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.click_new_photo);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera gets this device's album folder as imageParentPath.
        assertEquals(dir.getAbsolutePath(), camera.getStringExtra("imageParentPath"));
        activity.findViewById(R.id.add_participant).performClick();
        assertEquals(ShooterListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.message_sync).performClick();
        assertEquals(TripSyncStatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_fab).performClick();
        // The main button opens the bucket selector for a result, not as a plain start.
        assertEquals(BucketSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void multiSelectSharesDeletesAndBackLeavesSelection() throws Exception {
        // The photos here are in DCIM/Camera, outside any album.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File x = GalleryFixture.photo(camera, "x.jpg", "Camera");
        File y = GalleryFixture.photo(camera, "y.jpg", "Camera");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra("Photos Path", camera.getAbsolutePath()).putExtra("Title", "Camera");
        GridActivity activity = Robolectric.buildActivity(GridActivity.class, intent).setup().get();
        GridFragment grid = fragment(activity, GridFragment.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.grid);
        // The adapter position is found by path. A long click starts selection and shows the share
        // button.
        int xPos = grid.adapter.indexOf(x.getAbsolutePath());
        ((PhotoGridAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(xPos)).image.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_fab).getVisibility());
        activity.findViewById(R.id.share_fab).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One selected photo gives one stream, even though the action is SEND_MULTIPLE.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Back ends selection mode and hides the share button instead of closing the screen.
        activity.onBackPressed();
        assertFalse(grid.adapter.selection.selectable);
        assertEquals(View.GONE, activity.findViewById(R.id.share_fab).getVisibility());
        assertFalse(activity.isFinishing());
        // Lets the grid rebind before its view holder is looked up again.
        idle();

        ((PhotoGridAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(xPos)).image.performLongClick();
        activity.findViewById(R.id.delete_fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The delete runs on another thread and is confirmed first; only the selected x goes and y
        // stays.
        await(() -> !x.exists());
        assertFalse(x.exists());
        assertTrue(y.exists());
    }

    @Test
    public void headerTapSelectsTheWholeSectionAndAgainClearsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumGridActivity.class)
                .putExtra("generated trip id", trip);
        AlbumGridActivity activity = Robolectric.buildActivity(AlbumGridActivity.class, intent).setup().get();
        TripAlbumFragment album = fragment(activity, TripAlbumFragment.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.grid);
        // Adapter position 0 is the section header. Tapping it selects every photo in the section
        // (a and b), and tapping again clears the selection.
        PhotoGridAdapter.HeaderViewHolder header = (PhotoGridAdapter.HeaderViewHolder) list.findViewHolderForAdapterPosition(0);
        header.root.performClick();
        assertEquals(new HashSet<>(java.util.Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
                new HashSet<>(album.adapter.selection.selectedIds));
        header.root.performClick();
        assertTrue(album.adapter.selection.selectedIds.isEmpty());
    }

    @Test
    public void deviceFoldersGroupAlbumsHideTripsAndOpenAFolder() throws Exception {
        GalleryFixture.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "x.jpg", "Camera");
        File pictures = Environment.getExternalStoragePublicDirectory(AppConfig.picturesPath);
        GalleryFixture.photo(new File(pictures, "Paris - Day 1"), "p1.jpg", "Paris - Day 1");
        GalleryFixture.photo(new File(pictures, "Paris - Day 2"), "p2.jpg", "Paris - Day 2");
        DevicePhotosActivity activity = Robolectric.buildActivity(DevicePhotosActivity.class).setup().get();
        idle();
        BucketGridFragment buckets = fragment(activity, BucketGridFragment.class);
        ArrayList<String> names = new ArrayList<>();
        // Each folder's label is read from the item's mimeType field. The two "Paris - Day N"
        // folders make one "Paris" entry, and the album folder's "Beach" bucket does not appear.
        for (com.raltatec.ourphotoalbum.android.utils.MediaItem folder : buckets.folders) {
            names.add(folder.mimeType);
        }
        Collections.sort(names);
        assertEquals(java.util.Arrays.asList("Camera", "Paris"), names);
        for (com.raltatec.ourphotoalbum.android.utils.MediaItem folder : new ArrayList<>(buckets.folders)) {
            if (folder.mimeType.equals("Camera")) {
                buckets.onFolderClicked(folder);
            }
        }
        // Clicking Camera opens the folder grid with a path ending in "Camera".
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("Photos Path").endsWith("Camera"));
    }

    @Test
    public void outboundImportWithNoAlbumAsksForItThenCopiesSelectedPhotosIn() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File x = GalleryFixture.photo(camera, "x.jpg", "Camera");
        // A second album makes the picker list more than one, so Beach is picked by its generated
        // id.
        GalleryFixture.newAlbum("Hills");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutboundImportActivity.class)
                .setAction(OutboundImportActivity.ImportSource.FROM_BUCKET.name())
                .putExtra("Media Bucket", camera.getAbsolutePath());
        OutboundImportActivity activity = Robolectric.buildActivity(OutboundImportActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.grid);
        ((PhotoGridAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(activity.adapter.indexOf(x.getAbsolutePath()))).image.performClick();
        activity.findViewById(R.id.main_fab).performClick();
        android.widget.ListView albums = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < albums.getCount(); i++) {
            if (((Trip) albums.getItemAtPosition(i)).getGeneratedId().equals(trip)) {
                albums.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        await(activity::isFinishing);
        // Importing copies the photo: it appears in the album folder and the original stays.
        assertTrue(new File(dir, "x.jpg").exists());
        assertTrue(x.exists());
    }

    @Test
    @Config(shadows = KnownDevicesTest.SdCardSlot.class)
    public void albumMenuMovesSelectedPhotosToTheSdCardAndBack() throws Exception {
        // the phone storage root holds the public folders, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The card root goes in a temp folder, and its pictures folder is made so detection finds
        // a card.
        File card = KnownDevicesTest.SdCardSlot.card = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard1").toFile();
        new File(card, AppConfig.picturesPath).mkdirs();
        // Cleared first, so detection starts from no card and does not keep the state of an
        // earlier test on the shared instance.
        SdCardManager.getInstance().sdExists = false;
        SdCardManager.getInstance().detectSdCard(null);
        AlbumGridActivity activity = openAlbum();
        TripAlbumFragment album = fragment(activity, TripAlbumFragment.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.grid);
        ((PhotoGridAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(album.adapter.indexOf(a.getAbsolutePath()))).image.performLongClick();
        // no write access to the card yet: its folder is asked for first, then the move is picked again
        shadowOf(activity).clickMenuItem(R.id.move_to_secondary_storage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Answers the folder request as if the user chose the card's root in the document-tree
        // picker, then picks the move again.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A")));
        shadowOf(activity).clickMenuItem(R.id.move_to_secondary_storage);
        // The shooter's second directory (index 1) is the one on the card; index 0 is on the
        // phone.
        File onCard = new File(TripDirectories.getShooterDirectories(trip, GalleryFixture.MAC).get(1), "a.jpg");
        await(() -> onCard.exists() && !a.exists());
        assertTrue(onCard.exists() && !a.exists() && b.exists());

        // The grid must refresh to list the card path before it can be selected again.
        await(() -> album.adapter.indexOf(onCard.getAbsolutePath()) >= 0);
        ((PhotoGridAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(album.adapter.indexOf(onCard.getAbsolutePath()))).image.performLongClick();
        shadowOf(activity).clickMenuItem(R.id.move_to_phone_storage);
        await(() -> a.exists() && !onCard.exists());
        assertTrue(a.exists() && !onCard.exists());
    }

    @Test
    public void firstAlbumVisitShowsTheAddPhotosPromptOnce() throws Exception {
        AlbumGridActivity activity = openAlbum();
        // The prompt sets this preference once it has been shown, so waiting for true shows it
        // came up.
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("com.raltatec.taptargets.importfab", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("com.raltatec.taptargets.importfab", false));
    }

    @Test
    public void sharedPhotoWaitsForSetUpThenMovesIntoThePickedAlbum() throws Exception {
        File download = GalleryFixture.photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "s.jpg", "Download");
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(download));
        send.setClass(RuntimeEnvironment.getApplication(), ImportActivity.class);

        // While first_start is true, the import screen finishes at once.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putBoolean("first_start", true).commit();
        ImportActivity early = Robolectric.buildActivity(ImportActivity.class, send).setup().get();
        assertTrue(early.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putBoolean("first_start", false).commit();
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, send).setup().get();
        assertEquals(1, activity.adapter.getItemCount());
        Trip beach = new TripDatabase().tripDao.findByGeneratedId(trip);
        // Picking Beach moves the shared photo: s.jpg appears in the album folder and the download
        // is gone.
        fragment(activity, MoveToAlbumDialog.class).mCallback.update(null, beach);
        await(activity::isFinishing);
        assertTrue(new File(dir, "s.jpg").exists());
        assertFalse(download.exists());
    }

    @Test
    public void photosSharedFromFoldersOfDifferentDepthAreAllShown() throws Exception {
        // t is directly in Download and u is two levels under DCIM; both must be listed.
        File t = GalleryFixture.photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "t.jpg", "Download");
        File u = GalleryFixture.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/Deeper"), "u.jpg", "Deeper");
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(java.util.Arrays.asList(Uri.fromFile(t), Uri.fromFile(u))));
        send.setClass(RuntimeEnvironment.getApplication(), ImportActivity.class);
        assertEquals(2, Robolectric.buildActivity(ImportActivity.class, send).setup().get().adapter.getItemCount());
    }

    @Test
    public void shareWithoutAPhotoOpensAnEmptyImportScreen() {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ImportActivity.class);
        // With no EXTRA_STREAM the screen still opens, but its adapter is never created.
        assertNull(Robolectric.buildActivity(ImportActivity.class, send).setup().get().adapter);
    }

    @Test
    public void albumOfAnUnknownTripClosesItsScreen() {
        // An id in the app's format that no stored trip has, so the screen closes.
        trip = "02-00-00-00-00-0c_1";
        assertTrue(openAlbum().isFinishing());
    }

    @Test
    public void fileDirectlyInTheAppFolderIsOfTypeOther() {
        // A file directly in the app's public folder belongs to no album: type OTHER and no trip
        // id.
        FileDetails details = FileDetails.fromPath(new File(AppConfig.appPublicDir, "trip_aliasing.json").getAbsolutePath());
        assertEquals(FileDetails.FileType.OTHER, details.type);
        assertNull(details.tripId);
    }

    @Test
    public void shortcutIsRequestedFromTheLauncher() throws Exception {
        AlbumGridActivity activity = openAlbum();
        CommentStoreHolder.commentStore.showTripFragment(activity, trip);
        // Waits until any broadcast is sent, then takes the first one as the shortcut request. The
        // shortcut's intent reopens this album under "generated trip id".
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
        assertEquals("Beach", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(trip, open.getStringExtra("generated trip id"));
        assertNotNull(request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void imageEventsWidenAlbumDatesAndClearUnseenMarks() throws Exception {
        // Ten days before now, earlier than the album's start one day ago. The image event with
        // this EXIF date must pull the start back. The check is in whole seconds because EXIF
        // dates keep no milliseconds.
        Date early = new Date(System.currentTimeMillis() - 10 * 86400000L);
        PhotoFiles.writeExifDate(a, early);
        EventBusProvider.getInstance().publish(trip, GalleryFixture.newImage(a));
        Date start = new TripDatabase().tripDao.findByGeneratedId(trip).getStartDate();
        assertEquals(early.getTime() / 1000, start.getTime() / 1000);

        UnseenTracker.getInstance().saveUnseen(new HashSet<>(Collections.singleton(b.getAbsolutePath())), trip);
        // A delete event for b clears its unseen mark.
        EventBusProvider.getInstance().publish(trip, ImageEvent.deleteImage(b.getAbsolutePath()));
        assertTrue(UnseenTracker.getInstance().loadUnseen(trip).isEmpty());
    }
}
