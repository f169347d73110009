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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripCreateActivityTest {

    @Before
    public void setUp() {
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
        name.onEditorAction(5);
        idle();
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString().contains("Goa"));
        activity.openNearbyList(null);
        idle();
        ListView contacts = activity.findViewById(R.id.contact_list);
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.getAdapter().getView(0, null, contacts).performClick();
        activity.nextFromAddParticipants(null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumGridActivity.class.getName(), opened.getComponent().getClassName());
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
        activity.openAddPhotosView(next);
        assertEquals("Please enter a name for your album", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.title));
    }

    @Test
    public void albumListAddButtonOpensTheWizard() {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        TripListFragment list = new TripListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.getView().findViewById(R.id.add_album).performClick();
        assertEquals(TripCreateActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
