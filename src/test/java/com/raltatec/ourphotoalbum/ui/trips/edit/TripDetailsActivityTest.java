package com.raltatec.ourphotoalbum.ui.trips.edit;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripDetailsActivityTest {
    String tripId;

    @Before
    public void setUp() {
        UiFixture.setUp();
        tripId = GalleryFixture.newAlbum("Beach");
    }

    private TripDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class)
                .putExtra("generated trip id", tripId);
        TripDetailsActivity activity = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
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
        TripEditFragment edit = (TripEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        edit.nameView.setText("");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals(activity.getString(R.string.trip_name_required), ShadowToast.getTextOfLatestToast());
        edit.nameView.setText("Sea");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TripBO saved = new ServiceLocator().getContactRepository().getTrip(tripId);
        assertEquals("Sea", saved.getName());
        assertEquals(2L, (long) saved.getVersion());
    }

    @Test
    public void discardAsksBeforeDroppingEdits() {
        TripDetailsActivity activity = open();
        activity.findViewById(R.id.edit).performClick();
        idle();
        TripEditFragment edit = (TripEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        edit.nameView.setText("Other");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Beach", new ServiceLocator().getContactRepository().getTrip(tripId).getName());
    }

    @Test
    public void ownerDeletesAlbumAndPushedDeleteClosesScreen() {
        TripDetailsActivity activity = open();
        activity.detailsFragment.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(new ServiceLocator().getContactRepository().getTrip(tripId));
        EventBusProvider.getInstance().publish(tripId, TripAction.tripDelete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
