/*
 * Drives the known-devices, nearby-search and SD-card flows end to end under Robolectric. Each
 * step builds the next activity from the intent the previous one started, and drains the main
 * looper so posted work has run before anything is asserted. The tests share process-wide
 * singletons: the SD card manager, the Wi-Fi Direct manager instance and the repositories behind
 * ServiceLocator. Each test therefore sets the state it relies on. The SdCardSlot shadow replaces
 * ContextImpl's external-dirs lookup, so a card can be inserted by setting its static field before
 * a mount broadcast is delivered.
 */
package com.raltatec.ourphotoalbum.ui.shooters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.receiver.MountReceiver;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.ui.AdvancedSettingsActivity;
import com.raltatec.ourphotoalbum.ui.UiFixture;
import com.raltatec.ourphotoalbum.ui.shooters.disco.DiscoverActivity;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;
import com.raltatec.ourphotoalbum.ui.shooters.profile.ShooterProfileActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KnownDevicesTest {

    @Before
    public void setUp() {
        // Every test below relies on the shared UI fixture having run first, including the contact
        // helper and the device MAC it provides.
        UiFixture.setUp();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so loads, adapter updates and dialog
        // results posted by the activities are finished; without it that work would still be
        // pending when asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsListsKnownDevicesAndProfileRenames() {
        // Registers exactly one contact, so the list holds two rows: this device and the contact.
        UiFixture.contact("02:00:00:00:00:b1", "Bob");
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        settings.findViewById(R.id.action_known_devices).performClick();
        // The click only records the started intent on the shadow; the list activity is built from
        // that intent, so it gets whatever extras the settings screen put in it.
        Intent list = shadowOf(settings).getNextStartedActivity();
        ShooterListActivity devices = Robolectric.buildActivity(ShooterListActivity.class, list).setup().get();
        idle();
        RecyclerView rows = devices.findViewById(R.id.list);
        // A RecyclerView creates no child views until it is measured and laid out; the 1000x1000
        // box is what makes getChildAt(0) and getChildAt(1) return rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // own device first, then the contact
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(settings.getString(R.string.this_is_you),
                ((TextView) rows.getChildAt(0).findViewById(R.id.status)).getText().toString());
        // Row 0 is the own-device row labelled as you, so row 1 is the contact, and clicking it
        // starts the contact's profile.
        rows.getChildAt(1).performClick();

        Intent profile = shadowOf(devices).getNextStartedActivity();
        ShooterProfileActivity activity = Robolectric.buildActivity(ShooterProfileActivity.class, profile).setup().get();
        idle();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("SYNC", ((TextView) activity.findViewById(R.id.photor_id)).getText().toString());
        activity.findViewById(R.id.edit_name).performClick();
        // The rename dialog is the latest one shown; its field shares the R.id.name id with the
        // profile's name view but is looked up inside the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText("Bobby");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Reading through a new ServiceLocator checks that the rename reached the stored contact
        // and not only the screen.
        assertEquals("Bobby", new ServiceLocator().getImageRepository().findByMac("02:00:00:00:00:b1").getAlias());
        assertEquals("Bobby", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void searchNearbyTurnsDiscoveryOnWhileShown() {
        // Built without an intent here, unlike the list reached from settings.
        ShooterListActivity devices = Robolectric.buildActivity(ShooterListActivity.class).setup().get();
        devices.findViewById(R.id.button_search_nearby).performClick();
        org.robolectric.android.controller.ActivityController<DiscoverActivity> disco =
                Robolectric.buildActivity(DiscoverActivity.class, shadowOf(devices).getNextStartedActivity()).setup();
        // The mode is a private field of the Wi-Fi Direct manager singleton and is read by
        // reflection; setup() resumes the discover activity, and the test expects ACTIVE at that
        // point.
        assertEquals(com.e.p2p.WifiDirectManager.DiscoveryMode.ACTIVE,
                org.robolectric.util.ReflectionHelpers.getField(com.e.p2p.WifiDirectManager.INSTANCE, "mode"));
        // Pausing the discover screen must put the shared singleton back to DEFAULT, so active
        // discovery lasts only while that screen is in front.
        disco.pause();
        assertEquals(com.e.p2p.WifiDirectManager.DiscoveryMode.DEFAULT,
                org.robolectric.util.ReflectionHelpers.getField(com.e.p2p.WifiDirectManager.INSTANCE, "mode"));
    }

    @Test
    public void settingsSdCardSwitchAsksForTheCardAndShareSendsTheApk() {
        // Marks a card as present so the settings screen shows the secondary-storage row; the flag
        // lives on a process-wide singleton, which is why the mount test resets it.
        com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager.getInstance().sdExists = true;
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        android.widget.Switch sdCard = settings.findViewById(R.id.preference_secondary_storage);
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.preference_secondary_storage_container).getVisibility());
        // With no folder access granted yet, the first toggle shows a confirmation dialog instead
        // of switching on.
        sdCard.performClick();
        // no write permission yet: declining the dialog turns the switch back off
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(false, sdCard.isChecked());
        sdCard.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting asks for the card's folder through the system document-tree picker, started
        // for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // A cancelled pick leaves the switch off, the same outcome as declining the dialog.
        shadowOf(settings).receiveResult(pick.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(false, sdCard.isChecked());

        settings.findViewById(R.id.action_share_the_app_directly).performClick();
        // Sharing goes through a chooser, so the APK send intent is the chooser's EXTRA_INTENT;
        // its stream must point at the installed APK path taken from ApplicationInfo.sourceDir.
        Intent apk = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertEquals(new java.io.File(settings.getApplicationInfo().sourceDir).getAbsolutePath(),
                ((android.net.Uri) apk.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The device's card slot: a card put in is the second external storage root. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardSlot extends ShadowContextImpl {
        /**
         * Root of the inserted card, or null for an empty slot; tests set it before the code under
         * test asks for external dirs.
         */
        public static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // With no card, the result is the primary external files dir alone; otherwise the same
            // Android/data/<package>/files/<type> path under the card is appended, so index 1 is
            // the card's app folder.
            File own = super.getExternalFilesDir(type);
            return card == null ? new File[] {own} : new File[] {own, new File(card, "Android/data/" + AppConfig.app.getPackageName() + "/files/" + type)};
        }
    }

    @Test
    @Config(shadows = SdCardSlot.class)
    public void mountedCardAsksYesOrNoAndAPreferredCardsUnmountIsTold() throws Exception {
        SdCardManager sd = SdCardManager.getInstance();
        sd.sdExists = false; // the slot is empty (the process keeps the card another test put in)
        // Registers a new external dir with Robolectric and, through the static field, makes the
        // shadow report it as the second storage root.
        File card = SdCardSlot.card = ShadowEnvironment.addExternalDir("sdcard1");
        // the system's broadcast (Robolectric drops the <data> of manifest filters, so it is handed over here)
        new MountReceiver().onReceive(AppConfig.app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        NotificationManager manager = AppConfig.app.getSystemService(NotificationManager.class);
        // The mount prompt is posted under notification id 11; the removal notice later reuses
        // that id and replaces it.
        Notification asked = shadowOf(manager).getNotification(11);
        assertEquals("Do you want new photos to be stored in SD Card ?", shadowOf(asked).getContentText().toString());
        // Per the comments here, actions[0] is Yes and actions[1] is No; sending the No pending
        // intent must cancel the prompt.
        assertEquals("No", asked.actions[1].title.toString());
        asked.actions[1].actionIntent.send();
        idle();
        assertNull(shadowOf(manager).getNotification(11));

        // Yes opens the settings, which turn the card's switch on: the card's folder is asked for
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class,
                shadowOf(asked.actions[0].actionIntent).getSavedIntent()).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Returning a tree URI with RESULT_OK grants the folder, after which the card is the
        // preferred storage.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A")));
        assertTrue(sd.isPreferred());

        // Unmounting the preferred card posts a removal notice under the same id and clears its
        // preferred status.
        new MountReceiver().onReceive(AppConfig.app, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        assertEquals("SD Card removed", shadowOf(shadowOf(manager).getNotification(11)).getContentTitle().toString());
        assertFalse(sd.isPreferred());
    }
}
