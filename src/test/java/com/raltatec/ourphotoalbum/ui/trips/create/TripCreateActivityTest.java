/*
 * Exercises album creation in three parts. The first is the name-and-contacts wizard that ends in
 * the album grid. The second is the confirmation screen, which leads either to adding photos or to
 * sharing an invite link. The third is the album picker dialog with its create row. Each step
 * builds the next activity from the intent the previous one started, and drains the main looper
 * after actions whose effects are posted. Results are checked both on screen and in the contact
 * repository, reached through a new ServiceLocator that reads the shared store.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.camera.CameraActivity;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.ui.trips.AddPhotosActivity;
import com.raltatec.ourphotoalbum.ui.trips.ShareInviteLinkActivity;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.ui.UiFixture;
import com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripCreateActivityTest {

    @Before
    public void setUp() {
        // The wizard tests depend on the fixture's contact support and its MAC for this device.
        UiFixture.setUp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wizardSavesNamedAlbumWithPickedContactAndOpensIt() {
        UiFixture.contact("02:00:00:00:00:b1", "Bob");
        TripCreateActivity activity = Robolectric.buildActivity(TripCreateActivity.class).setup().get();
        idle();
        EditText name = activity.findViewById(R.id.album_name);
        name.setText("Goa-2024");
        assertEquals("", name.getText().toString()); // a dash is refused by the filter
        name.setText("Goa");
        // Submitting the accepted name through the editor action moves the wizard to its next
        // page, whose title contains the name.
        name.onEditorAction(5);
        idle();
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString().contains("Goa"));
        // Invoked directly with a null view to open the nearby contacts list.
        activity.openNearbyList(null);
        idle();
        ListView contacts = activity.findViewById(R.id.contact_list);
        // Only the contact registered above is listed; this device is not a row of this list.
        assertEquals(1, contacts.getAdapter().getCount());
        // getView builds the row outside any layout, so the click selects the contact without a
        // laid-out ListView.
        contacts.getAdapter().getView(0, null, contacts).performClick();
        activity.nextFromAddParticipants(null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumGridActivity.class.getName(), opened.getComponent().getClassName());
        // The grid intent carries the new trip id under the same extra key the details screens
        // read; the saved trip must hold both the picked contact and this device's MAC.
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(opened.getStringExtra("generated trip id"));
        assertEquals("Goa", trip.getName());
        assertTrue(trip.getTripShooters().contains("02:00:00:00:00:b1"));
        assertTrue(trip.getTripShooters().contains(UiFixture.MAC));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankNameIsRefused() {
        TripCreateActivity activity = Robolectric.buildActivity(TripCreateActivity.class).setup().get();
        idle();
        View next = activity.findViewById(R.id.album_name);
        // The empty name field is passed as the clicked view; the wizard only shows a toast and
        // never reaches the page that holds R.id.title.
        activity.openAddPhotosView(next);
        assertEquals("Please enter a name for your album", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.title));
    }

    @Test
    public void albumListAddButtonOpensTheWizard() {
        // A bare FragmentActivity hosts the list fragment; commitNow attaches it synchronously, so
        // getView is available on the next line.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        TripListFragment list = new TripListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.getView().findViewById(R.id.add_album).performClick();
        assertEquals(TripCreateActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** The button at index i of the screen's button column (the layouts give them no ids). */
    private static View button(android.app.Activity activity, int anyId, int i) {
        // Finds the button by its index among the parent's children, reached through a sibling
        // that has an id; reordering the layout changes which button an index hits.
        return ((android.view.ViewGroup) activity.findViewById(anyId).getParent()).getChildAt(i);
    }

    @Test
    public void createdScreenAddsPhotosOrSharesTheInviteLink() throws Exception {
        String tripId = GalleryFixture.newAlbum("Goa");
        // Supplies the two extras the created screen reads, the display name and the trip id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripCreatedActivity.class)
                .putExtra("trip_name", "Goa").putExtra("generated trip id", tripId);
        TripCreatedActivity created = Robolectric.buildActivity(TripCreatedActivity.class, intent).setup().get();
        assertEquals("Album Goa is ready", ((android.widget.TextView) created.findViewById(R.id.trip_created_text)).getText().toString());

        // Index 1 of the created screen's column adds photos; it starts AddPhotosActivity for a
        // result, so the created screen learns when photos were added.
        button(created, R.id.trip_created_text, 1).performClick();
        ShadowActivity.IntentForResult add = shadowOf(created).getNextStartedActivityForResult();
        AddPhotosActivity photos = Robolectric.buildActivity(AddPhotosActivity.class, add.intent).setup().get();
        idle();
        assertEquals("Add photos to Goa", ((android.widget.TextView) photos.findViewById(R.id.title)).getText().toString());
        // On the add-photos screen, index 1 opens the camera with the trip id as its topic extra;
        // index 3 opens the album grid and sets RESULT_OK.
        button(photos, R.id.title, 1).performClick();
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(tripId, camera.getStringExtra("topic"));
        button(photos, R.id.title, 3).performClick();
        assertEquals(AlbumGridActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // Passing that OK result back to the created screen makes it finish.
        shadowOf(created).receiveResult(add.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(created.isFinishing());

        // A fresh created screen is built from the same intent, because the first one is
        // finishing.
        created = Robolectric.buildActivity(TripCreatedActivity.class, intent).setup().get();
        button(created, R.id.trip_created_text, 2).performClick();
        ShareInviteLinkActivity share = Robolectric.buildActivity(ShareInviteLinkActivity.class,
                shadowOf(created).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Join my album Goa here:", ((android.widget.TextView) share.findViewById(R.id.message)).getText().toString().trim());
        android.widget.TextView link = share.findViewById(R.id.link);
        // The invite link is filled in asynchronously; awaitMain waits until it is non-empty
        // before the share button is pressed.
        ServerJobs.awaitMain(() -> link.getText().length() > 0);
        button(share, R.id.link, 2).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the link as shown, minus its "Link: " label.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link.getText().toString().substring("Link: ".length())));
    }

    @Test
    public void albumPickerHandsBackTheChoiceAndItsCreateRowMakesAnAlbum() throws Exception {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        java.util.List<Object> picked = new java.util.ArrayList<>();
        // Subscribing through the comment store shows the album picker as the host's first
        // fragment; each trip handed back is collected in picked.
        com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder.commentStore.observeMessages(host, (o, trip) -> picked.add(trip));
        idle();
        android.support.v7.widget.RecyclerView rows = ((android.support.v4.app.DialogFragment) host.getSupportFragmentManager()
                .getFragments().get(0)).getView().findViewById(R.id.recycler);
        rows.measure(0, 0);
        // A tall layout makes the RecyclerView bind enough rows for the new album to be reachable
        // by position.
        rows.layout(0, 0, 1000, 5000);
        // album ids are made per second: wait for one that no album made before holds
        while (new ServiceLocator().getContactRepository().getTrip(com.raltatec.ourphotoalbum.android.utils.DeviceIds.generateId()) != null) {
            Thread.sleep(100);
        }
        // Row 0 is the create row.
        rows.getChildAt(0).findViewById(R.id.create_new_button).performClick();
        idle();
        // The create dialog belongs to the DialogFragment tagged new_trip_dialog.
        android.support.v7.app.AlertDialog create = (android.support.v7.app.AlertDialog) ((android.support.v4.app.DialogFragment)
                host.getSupportFragmentManager().findFragmentByTag("new_trip_dialog")).getDialog();
        ((EditText) create.findViewById(R.id.album_name)).setText("Hills");
        create.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Created Album 'Hills'", ShadowToast.getTextOfLatestToast());
        // the new album is listed (at the top, under the create row) and picking it hands it back
        for (int i = 1; i < rows.getAdapter().getItemCount() && picked.isEmpty(); i++) {
            // Laying out again on each pass rebinds the rows after the insert, so
            // findViewByPosition finds position i; the loop stops once a click has handed a trip
            // back.
            rows.layout(0, 0, 1000, 5000);
            View row = rows.getLayoutManager().findViewByPosition(i);
            if (((android.widget.TextView) row.findViewById(R.id.trip_name)).getText().toString().equals("Hills")) {
                row.performClick();
            }
        }
        // If no row matched, picked is empty and get(0) fails the test.
        assertEquals("Hills", ((com.raltatec.ourphotoalbum.db.model.Trip) picked.get(0)).getName());
    }
}
