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
import com.raltatec.ourphotoalbum.ui.shooters.disco.DiscoverActivity;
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

    @Test
    public void searchNearbyTurnsDiscoveryOnWhileShown() {
        ShooterListActivity devices = Robolectric.buildActivity(ShooterListActivity.class).setup().get();
        devices.findViewById(R.id.button_search_nearby).performClick();
        org.robolectric.android.controller.ActivityController<DiscoverActivity> disco =
                Robolectric.buildActivity(DiscoverActivity.class, shadowOf(devices).getNextStartedActivity()).setup();
        assertEquals(com.e.p2p.WifiDirectManager.DiscoveryMode.ACTIVE,
                org.robolectric.util.ReflectionHelpers.getField(com.e.p2p.WifiDirectManager.INSTANCE, "mode"));
        disco.pause();
        assertEquals(com.e.p2p.WifiDirectManager.DiscoveryMode.DEFAULT,
                org.robolectric.util.ReflectionHelpers.getField(com.e.p2p.WifiDirectManager.INSTANCE, "mode"));
    }

    @Test
    public void settingsSdCardSwitchAsksForTheCardAndShareSendsTheApk() {
        com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager.getInstance().sdExists = true;
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        android.widget.Switch sdCard = settings.findViewById(R.id.preference_secondary_storage);
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.preference_secondary_storage_container).getVisibility());
        sdCard.performClick();
        // no write permission yet: declining the dialog turns the switch back off
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(false, sdCard.isChecked());
        sdCard.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(false, sdCard.isChecked());

        settings.findViewById(R.id.action_share_the_app_directly).performClick();
        Intent apk = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertEquals(new java.io.File(settings.getApplicationInfo().sourceDir).getAbsolutePath(),
                ((android.net.Uri) apk.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
