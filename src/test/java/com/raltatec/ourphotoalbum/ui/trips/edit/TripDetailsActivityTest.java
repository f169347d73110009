/*
 * Covers the album details screen for an owner and for a member. The tests rename with validation,
 * recreate the screen mid-edit, discard edits, delete or leave the album, add and remove members,
 * and check the sync-status screen. Each test starts from a fresh album made in setUp and opens it
 * through open(), which builds the activity and drains the main looper. The stored version is
 * checked after saved changes: it reaches 2 after the first save through these screens and 3 after
 * the second.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.ui.UiFixture;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripDetailsActivityTest {
    /**
     * Id of the album under test; setUp sets it, and the member test replaces it with an album
     * owned by the contact before open() reads it.
     */
    String tripId;

    @Before
    public void setUp() {
        UiFixture.setUp();
        // A new album per test, so edits and deletes in one test never touch another's album.
        tripId = GalleryFixture.newAlbum("Beach");
    }

    private TripDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class)
                .putExtra("generated trip id", tripId);
        TripDetailsActivity activity = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        // Drains the looper so the details fragment has loaded the album before tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownerEditsNameAndEmptyNameIsRefused() {
        TripDetailsActivity activity = open();
        assertEquals("Beach", ((TextView) activity.findViewById(R.id.trip_name)).getText().toString());
        activity.findViewById(R.id.edit).performClick();
        idle();
        // Editing replaces the details fragment in frame_layout with the edit fragment.
        TripEditFragment edit = (TripEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        edit.nameView.setText("");
        // The done item is sent straight to the fragment; an empty name is refused with a toast
        // and nothing is saved.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals(activity.getString(R.string.trip_name_required), ShadowToast.getTextOfLatestToast());
        edit.nameView.setText("Sea");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TripBO saved = new ServiceLocator().getContactRepository().getTrip(tripId);
        assertEquals("Sea", saved.getName());
        // One save moves the stored version to 2.
        assertEquals(2L, (long) saved.getVersion());
    }

    @Test
    public void recreatedScreenEditsAndFinishesEditingAfterAnotherRecreate() {
        ActivityController<TripDetailsActivity> screen = Robolectric.buildActivity(TripDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class).putExtra("generated trip id", tripId)).setup();
        // Recreating both before and during the edit checks that the edit fragment is restored and
        // that done still brings back the fragment held in detailsFragment.
        screen.recreate();
        screen.get().findViewById(R.id.edit).performClick();
        idle();
        screen.recreate();
        TripEditFragment edit = (TripEditFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        idle();
        assertEquals(screen.get().detailsFragment, screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout));
    }

    @Test
    public void addingMembersToAnAlbumNoLongerStoredClosesTheDeviceList() {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), ShooterListActivity.class)
                .putExtra("generated trip id", tripId + "-gone");
        // An id that matches no stored album makes the device list finish right after setup
        // instead of offering members.
        assertTrue(Robolectric.buildActivity(ShooterListActivity.class, add).setup().get().isFinishing());
    }

    @Test
    public void discardAsksBeforeDroppingEdits() {
        TripDetailsActivity activity = open();
        activity.findViewById(R.id.edit).performClick();
        idle();
        TripEditFragment edit = (TripEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        edit.nameView.setText("Other");
        // Back with unsaved changes asks first; confirming drops the edit, so the stored name
        // stays "Beach".
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Beach", new ServiceLocator().getContactRepository().getTrip(tripId).getName());
    }

    @Test
    public void ownerDeletesAlbumAndPushedDeleteClosesScreen() {
        TripDetailsActivity activity = open();
        // For the owner, remove deletes the album once confirmed.
        activity.detailsFragment.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(new ServiceLocator().getContactRepository().getTrip(tripId));
        // Publishing a delete event for the open album shows a dialog, and confirming it closes
        // the screen.
        EventBusProvider.getInstance().publish(tripId, TripAction.tripDelete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void syncStatusShowsPendingPhotosPerMemberElseInSync() {
        UiFixture.contact("02:00:00:00:00:b1", "Bob");
        String synced = GalleryFixture.newAlbum("Hills");
        // One photo still needed for the contact in the first album, with empty inSync and oosSync
        // sets, inserted straight into the DAO.
        com.raltatec.ourphotoalbum.db.model.SyncFile file = new com.raltatec.ourphotoalbum.db.model.SyncFile(tripId, "02:00:00:00:00:b1", "a.jpg");
        file.need = true;
        file.inSync = new java.util.HashSet<>();
        file.oosSync = new java.util.HashSet<>();
        com.raltatec.ourphotoalbum.sync.service.SyncManager.getInstance().fileSync.syncFileDao.insertAll(file);
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // openGallery called from a plain activity starts the sync-status screen for the album;
        // that started intent builds it.
        com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder.commentStore.openGallery(tripId, from);
        TripSyncStatusActivity pending = Robolectric.buildActivity(TripSyncStatusActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(android.view.View.VISIBLE, pending.findViewById(R.id.oos_view).getVisibility());
        assertEquals("1 photos still to sync", ((TextView) pending.findViewById(R.id.card_trip_sync_label)).getText().toString());
        android.support.v7.widget.RecyclerView members = pending.findViewById(R.id.oos_trip_shooter_list);
        members.measure(0, 0);
        members.layout(0, 0, 1000, 1000);
        assertEquals("Bob", ((TextView) members.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // The second album has no sync files, so its screen shows the in-sync view and hides the
        // pending one.
        com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder.commentStore.openGallery(synced, from);
        TripSyncStatusActivity inSync = Robolectric.buildActivity(TripSyncStatusActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(android.view.View.VISIBLE, inSync.findViewById(R.id.in_sync_view).getVisibility());
        assertEquals(android.view.View.GONE, inSync.findViewById(R.id.oos_view).getVisibility());
    }

    @Test
    public void ownerAddsMemberFromDeviceListThenRemovesIt() {
        String bob = UiFixture.contact("02:00:00:00:00:b1", "Bob").getMacAddr();
        TripDetailsActivity activity = open();
        activity.findViewById(R.id.add_shooter_button).performClick();
        ShooterListActivity devices = Robolectric.buildActivity(
                ShooterListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        android.widget.ListView contacts = devices.findViewById(R.id.contact_list);
        // Row 0 is the contact; picking it and pressing next saves it to the album and closes the
        // list.
        contacts.getAdapter().getView(0, null, contacts).performClick();
        devices.nextFromAddParticipants(null);
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
        assertTrue(trip.getTripShooters().contains(bob));
        assertEquals(2L, (long) trip.getVersion());
        assertTrue(devices.isFinishing());
        // the saved update reaches the open details screen
        idle();
        // The shared_with count is two: this device plus the added contact.
        assertEquals(activity.getString(R.string.shared_with, "2"), ((TextView) activity.findViewById(R.id.recycler_title)).getText().toString());

        android.support.v7.widget.RecyclerView members = activity.findViewById(R.id.recycler);
        members.measure(0, 0);
        members.layout(0, 0, 1000, 1000);
        // The owner's row comes first and is marked (Admin), so row 1 is the added contact.
        assertTrue(((TextView) members.getChildAt(0).findViewById(R.id.name)).getText().toString().endsWith("(Admin)"));
        members.getChildAt(1).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 2 leads to removal; its confirmation is a framework AlertDialog, unlike the
        // support dialog that holds the menu.
        menu.getListView().performItemClick(null, 2, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        trip = new ServiceLocator().getContactRepository().getTrip(tripId);
        assertFalse(trip.getTripShooters().contains(bob));
        // The removal is the second save through the screens, taking the version to 3.
        assertEquals(3L, (long) trip.getVersion());
    }

    @Test
    public void memberCannotEditAndLeavesTheAlbum() {
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
        String bob = UiFixture.contact("02:00:00:00:00:b1", "Bob").getMacAddr();
        // Rewrites the album as owned by the contact, with an id built from its MAC with dashes
        // plus a suffix, and this device as a plain member.
        trip.setId(bob.replace(':', '-') + "_1");
        trip.setOwnerMac(bob);
        trip.setTripShooters(new java.util.ArrayList<>(java.util.Arrays.asList(bob, UiFixture.MAC)));
        new ServiceLocator().getContactRepository().saveTrip(trip, bob);
        // open() reads this field, so it must point at the rewritten album.
        tripId = trip.getId();
        TripDetailsActivity activity = open();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.edit).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.add_shooter_button).getVisibility());
        // For a member, the same remove item asks to leave instead, and confirming drops the album
        // from this device.
        activity.detailsFragment.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.leave_trip_confirm),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(new ServiceLocator().getContactRepository().getTrip(tripId));
    }
}
