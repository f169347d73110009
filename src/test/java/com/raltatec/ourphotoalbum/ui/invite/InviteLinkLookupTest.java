/*
 * Opens an invite link, as a view intent, for an album whose owner this device has never met. The
 * accept screen must look the owner up on the test server, show the owner's name in its row and
 * enable Accept. Accepting must join the trip, save the owner locally, open the album grid and
 * finish. Only the server knows the owner, so the name shown can come only from that lookup.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.android.utils.TokenCodec;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteLinkLookupTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    @Test
    public void openedLinkOfAnUnknownOwnerIsLookedUpThenAcceptedAndOpened() throws Exception {
        new ServiceLocator().getImageRepository().getCurrentShooter();
        String owner = ServerJobs.newMac();
        jobs.post("/shooters/" + owner, "{\"name\":\"Carol\",\"version\":3,\"syncthingId\":\"key " + owner + "@localhost\"}");
        String tripId = ServerJobs.newTripId(owner);
        // The link is the app's invite link string filled with the encoded token of the trip id
        // and album name.
        Uri link = Uri.parse(AppConfig.app.getString(R.string.invite_link, TokenCodec.encode(tripId + ">Lake")));
        AcceptInvitationActivity activity = Robolectric.buildActivity(AcceptInvitationActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Repeats on the main thread until the lookup has enabled Accept. Each check measures and
        // lays out the list by hand so child rows exist; otherwise getChildAt(0) stays null.
        ServerJobs.awaitMain(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            return list.getChildAt(0).findViewById(R.id.accept).isEnabled();
        });
        assertTrue(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString().contains("Carol"));
        // The screen must still be open before Accept is tapped.
        assertFalse(activity.isFinishing());
        // Accept opens the album grid, adds this device to the trip and stores the owner's record
        // under its id.
        list.getChildAt(0).findViewById(R.id.accept).performClick();

        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumGridActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(new ServiceLocator().getContactRepository().getTrip(tripId).getTripShooters().contains(jobs.me));
        assertEquals("Carol", new ServiceLocator().getImageRepository().findByMac(owner).getName());
        assertTrue(activity.isFinishing());
    }
}
