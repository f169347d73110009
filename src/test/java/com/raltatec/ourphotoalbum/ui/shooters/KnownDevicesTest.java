package com.raltatec.ourphotoalbum.ui.shooters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.ui.AdvancedSettingsActivity;
import com.raltatec.ourphotoalbum.ui.UiFixture;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;
import com.raltatec.ourphotoalbum.ui.shooters.profile.ShooterProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KnownDevicesTest {

    @Before
    public void setUp() {
        UiFixture.setUp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsListsKnownDevicesAndProfileRenames() {
        UiFixture.contact("02:00:00:00:00:b1", "Bob");
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        settings.findViewById(R.id.action_known_devices).performClick();
        Intent list = shadowOf(settings).getNextStartedActivity();
        ShooterListActivity devices = Robolectric.buildActivity(ShooterListActivity.class, list).setup().get();
        idle();
        RecyclerView rows = devices.findViewById(R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // own device first, then the contact
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(settings.getString(R.string.this_is_you),
                ((TextView) rows.getChildAt(0).findViewById(R.id.status)).getText().toString());
        rows.getChildAt(1).performClick();

        Intent profile = shadowOf(devices).getNextStartedActivity();
        ShooterProfileActivity activity = Robolectric.buildActivity(ShooterProfileActivity.class, profile).setup().get();
        idle();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("SYNC", ((TextView) activity.findViewById(R.id.photor_id)).getText().toString());
        activity.findViewById(R.id.edit_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText("Bobby");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bobby", new ServiceLocator().getImageRepository().findByMac("02:00:00:00:00:b1").getAlias());
        assertEquals("Bobby", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}
