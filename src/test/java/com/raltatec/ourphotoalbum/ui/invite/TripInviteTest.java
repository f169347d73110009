/*
 * Covers invites from both sides. Sharing an album starts a chooser whose invite text holds a link
 * that parses back to the same trip and marks this device as a member, and an undecodable id
 * parses to null. Albums shared by a known contact arrive through the remote event handler. Each
 * one raises the stored pending count and posts a notification. Accept joins an album and opens
 * it, reject drops the other one, and afterwards no pending invite, count or notification remains.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.tripnotify.RemoteEventHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.ui.UiFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripInviteTest {

    @Before
    public void setUp() {
        // Each test starts from the screen-test world with this device's id and name stored.
        UiFixture.setUp();
    }

    @Test
    public void shareSendsInviteTextWithLinkThatReadsBack() throws Exception {
        String tripId = GalleryFixture.newAlbum("Beach");
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The chooser is started from a posted callback, so the test waits until one is queued
        // before taking it.
        new TripInvite(new ServiceLocator().getContactRepository().getTrip(tripId)).share(activity);
        // no server answers here, so the long link is sent
        ServerJobs.awaitMain(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Join my album Beach here: https://invite.photoalbum.example/join?id="));
        // The link is the text from its first https scheme onward. Parsing it back must give the
        // same id and name.
        TripInvite back = TripInvite.fromUri(Uri.parse(text.substring(text.indexOf("https://"))));
        assertEquals(tripId, back.getTrip().getId());
        assertEquals("Beach", back.getTrip().getName());
        // This device owns the shared album, so the invite read back counts it as a member.
        assertTrue(back.isMember());
        // An id that cannot be decoded gives null instead of throwing.
        assertNull(TripInvite.fromUri(Uri.parse("https://invite.photoalbum.example/join?id=%%%")));
    }

    /**
     * Builds an album owned by another device with this device as a shooter. The id is the owner
     * id with colons turned into dashes, plus an underscore and the name's length. Owner
     * "02:00:00:00:00:b1" with "Lake" gives "02-00-00-00-00-b1_4", and "Hills" gives "..._5", so
     * the two albums below get distinct ids.
     */
    private static TripBO sharedWithMe(String owner, String name) {
        TripBO trip = new TripBO();
        trip.setId(owner.replace(':', '-') + "_" + name.length());
        trip.setName(name);
        trip.setOwnerMac(owner);
        trip.setVersion(1L);
        trip.setTripShooters(new ArrayList<>(Arrays.asList(owner, UiFixture.MAC)));
        return trip;
    }

    @Test
    public void sharedAlbumNotificationAcceptJoinsItAndRejectDropsTheOther() throws Exception {
        String bob = UiFixture.contact("02:00:00:00:00:b1", "Bob").getMacAddr();
        // Each shared album raises the pending count by one and posts its own notification.
        new RemoteEventHandler().onTrip(sharedWithMe(bob, "Lake"));
        new RemoteEventHandler().onTrip(sharedWithMe(bob, "Hills"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        assertEquals(2, prefs.getInt("com.raltatec.pref.invite.pending.count", 0));
        NotificationManager manager = AppConfig.app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());

        // the album list's pending-invitations item lists both
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment albums = new com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, albums).commitNow();
        albums.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.raltatec.ourphotoalbum.R.id.menu_pending_invitations));
        assertEquals(2, Robolectric.buildActivity(AcceptInvitationActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get().invitationAdapter.getItemCount());

        // Accept on the first, Reject on the second
        Intent accept = shadowOf(posted.get(0).actions[0].actionIntent).getSavedIntent();
        TripInvite first = TripInvite.fromUri(accept.getData());
        AcceptInvitationActivity activity = Robolectric.buildActivity(AcceptInvitationActivity.class, accept).setup().get();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumGridActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(first.getTrip().getId(), album.getStringExtra("generated trip id"));
        assertTrue(new ServiceLocator().getContactRepository().getTrip(first.getTrip().getId()).getTripShooters().contains(UiFixture.MAC));
        // The list of posted notifications is read again after the accept. Index 0 is taken as the
        // other album, and its second action is reject.
        Intent reject = shadowOf(shadowOf(manager).getAllNotifications().get(0).actions[1].actionIntent).getSavedIntent();
        // Reject finishes the screen at once.
        assertTrue(Robolectric.buildActivity(AcceptInvitationActivity.class, reject).setup().get().isFinishing());
        assertTrue(TripInvite.getPendingInvites().isEmpty());
        assertEquals(0, prefs.getInt("com.raltatec.pref.invite.pending.count", -1));
        assertEquals(0, shadowOf(manager).size());
        // The rejected album must not be saved locally.
        assertNull(new ServiceLocator().getContactRepository().getTrip(TripInvite.fromUri(reject.getData()).getTrip().getId()));
    }
}
