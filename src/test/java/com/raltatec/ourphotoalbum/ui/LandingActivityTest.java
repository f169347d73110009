/*
 * Drives the landing screen and the screens reached from it under Robolectric: the first-start
 * welcome album, the Wi-Fi-off bar, a survey kept from a broadcast, the drawer actions, the
 * feedback screens, the hidden debug console and the sync status pages. Every test starts from
 * UiFixture's set-up and opens activities through Robolectric controllers. Work the code posts to
 * the main looper runs only when the test idles the looper. Started activities are taken from the
 * shadow's queue of started intents, one per call and in launch order.
 */
package com.raltatec.ourphotoalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.SyncFile;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.sync.service.SyncFileRepository;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.sync.status.v2.SyncDetailsActivity;
import com.raltatec.ourphotoalbum.ui.debug.DebugActivity;
import com.raltatec.ourphotoalbum.ui.feedback.FeedbackBroadcastRececiver;
import com.raltatec.ourphotoalbum.ui.feedback.MCQFeedbackActivity;
import com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Before
    public void setUp() {
        // Resets the gallery world and the stored device name before each test, so every test
        // starts from the same preferences and data.
        UiFixture.setUp();
    }

    /**
     * Builds the landing intent with the first_start extra and CLEAR_TOP, then runs the full
     * create, start and resume cycle through setup.
     */
    private static LandingActivity open(boolean firstStart) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("first_start", firstStart).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsAlbumListWithWelcomeAlbumOnce() {
        LandingActivity activity = open(true);
        // Runs the tasks posted during start-up before the stored welcome album id is read and
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        String welcome = PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                .getString("com.raltatec.prefs.welcome.tripId", null);
        assertNotNull(new ServiceLocator().getContactRepository().getTrip(welcome));
        // Exactly one album list fragment must be attached, and the drawer container must hold the
        // navigation drawer fragment.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TripListFragment).count());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.drawer) instanceof NavigationDrawerFragment);
        // a later start keeps the stored welcome album
        open(false);
        assertEquals(welcome, PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                .getString("com.raltatec.prefs.welcome.tripId", null));
    }

    @Test
    public void wifiOffBarTurnsWifiOn() {
        WifiManager wifi = (WifiManager) AppConfig.app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before the activity is created, so the bar is visible from the
        // start.
        wifi.setWifiEnabled(false);
        LandingActivity activity = open(false);
        TextView bar = activity.findViewById(R.id.notification_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Tapping the bar shows a dialog. Its positive button turns Wi-Fi on and shows a toast,
        // and both are checked only after the looper has idled.
        bar.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.toast_wifi_is_on), ShadowToast.getTextOfLatestToast());
        // the system tells of the change: the bar follows it
        AppConfig.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void surveyBroadcastIsShownOnNextResume() {
        Intent survey = new Intent("com.raltatec.ourphotoalbum.feedback").putExtra("question", "Which?")
                .putExtra("answer_options", new String[]{"one", "two"});
        // The survey arrives before any landing screen exists. It must be kept and launched when
        // the activity later resumes.
        new FeedbackBroadcastRececiver().onReceive(AppConfig.app, survey);
        LandingActivity activity = open(false);
        // Idling for one second also runs delayed tasks that fall due within that second, so the
        // survey launch must be posted with at most that delay.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MCQFeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Which?", started.getStringExtra("question"));
        assertEquals(2, started.getStringArrayExtra("answer_options").length);
    }

    /**
     * Returns the intent wrapped in the next started chooser. getNextStartedActivity removes that
     * launch from the queue, so each call uses up one start.
     */
    private static Intent chosen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void drawerMailsAndSharesAndFeedbackScreensRefuseEmptyAnswers() {
        LandingActivity activity = open(false);
        shadowOf(Looper.getMainLooper()).idle();
        View drawer = activity.findViewById(R.id.drawer);
        // Each drawer click below starts one activity, read off the queue in order. A missing or
        // extra launch would shift every later check.
        drawer.findViewById(R.id.drawer_action_send_feedback).performClick();
        Intent mail = chosen(activity);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("Our Photo Album - 1.0: Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        drawer.findViewById(R.id.drawer_action_share_app).performClick();
        assertEquals(activity.getString(R.string.share_the_app_content), chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
        drawer.findViewById(R.id.drawer_action_device_photos).performClick();
        assertEquals(DevicePhotosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.findViewById(R.id.drawer_action_advanced_settings).performClick();
        assertEquals(AdvancedSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer.findViewById(R.id.drawer_action_mcq_feedback).performClick();
        // The survey screen is built from the intent the drawer just launched.
        MCQFeedbackActivity survey = Robolectric.buildActivity(MCQFeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Submitting with nothing picked only shows a toast. After the first answer row is tapped,
        // submit thanks the user and finishes.
        survey.findViewById(R.id.submit).performClick();
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        android.widget.ListView answers = survey.findViewById(R.id.answer_options);
        // getView with a null recycled view builds the row for position 0, and clicking it acts as
        // a tap on the first answer.
        answers.getAdapter().getView(0, null, answers).performClick();
        survey.findViewById(R.id.submit).performClick();
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(survey.isFinishing());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        android.widget.EditText text = feedback.findViewById(R.id.feedback);
        // With the field empty, sending sets a required-field error on the text and starts no
        // activity. With text present, the chooser carries that text and the screen finishes.
        feedback.findViewById(R.id.email_send_feedback_button).performClick();
        assertEquals(feedback.getString(R.string.error_field_required), text.getError().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        text.setText("Nice");
        feedback.findViewById(R.id.email_send_feedback_button).performClick();
        assertEquals("Nice", chosen(feedback).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The FAQ screen loads its page into the web view while it is created.
        assertEquals("https://app-help.example/faq.html",
                shadowOf((android.webkit.WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void eightQuickToolbarTapsOpenTheDebugConsoleWithItsTabs() {
        LandingActivity activity = open(false);
        View toolbar = activity.findViewById(R.id.toolbar);
        // Seven taps must start nothing and the eighth opens the debug console. Both checks read
        // the application's shadow, not the activity's.
        for (int i = 0; i < 7; i++) {
            toolbar.performClick();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        toolbar.performClick();
        Intent debug = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DebugActivity console = Robolectric.buildActivity(
                DebugActivity.class, debug).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.PagerAdapter tabs = ((android.support.v4.view.ViewPager) console.findViewById(R.id.pager)).getAdapter();
        // The console has three tabs, with albums at index 1 and shooters at index 2.
        assertEquals(3, tabs.getCount());
        assertEquals(console.getString(R.string.albums), tabs.getPageTitle(1).toString());
        assertEquals(console.getString(R.string.shooters_fragment_title), tabs.getPageTitle(2).toString());
    }

    @Test
    public void recreatedDebugConsoleKeepsItsDrawer() {
        ActivityController<DebugActivity> console = Robolectric.buildActivity(DebugActivity.class).setup();
        // recreate destroys and rebuilds the activity. The drawer fragment must be found in its
        // container again afterwards.
        console.recreate();
        assertTrue(console.get().getSupportFragmentManager().findFragmentById(R.id.drawer) instanceof NavigationDrawerFragment);
    }

    /** The texts of a list's first row as it is laid out on the screen */
    private static String shownRow(android.app.Activity activity, int list, int... texts) {
        // Idles first so that pending adapter updates are laid out. If the list is empty,
        // getChildAt(0) is null and the next line throws. Texts are joined by single spaces: a
        // name view reading "A" and a status view reading "In Sync" give "A In Sync".
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((android.support.v7.widget.RecyclerView) activity.findViewById(list)).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int text : texts) {
            shown.append(shown.length() > 0 ? " " : "").append(((TextView) row.findViewById(text)).getText());
        }
        return shown.toString();
    }

    @Test
    public void syncStatusRowsOpenTheirDetailsAndPendingIsCleared() {
        // An incoming file from another device, marked as needed, with empty in-sync and
        // out-of-sync sets.
        SyncFile file = new SyncFile(GalleryFixture.newAlbum("Beach"), "02:00:00:00:00:b1", "a.jpg");
        file.need = true;
        file.inSync = new HashSet<>();
        file.oosSync = new HashSet<>();
        SyncFileRepository files = SyncManager.getInstance().fileSync;
        files.syncFileDao.insertAll(file);
        // An outgoing file from this device whose out-of-sync set holds the other device.
        SyncFile outgoing = new SyncFile(GalleryFixture.newAlbum("Sea"), UiFixture.MAC, "b.jpg");
        outgoing.inSync = new HashSet<>();
        outgoing.oosSync = new HashSet<>(java.util.Collections.singleton("02:00:00:00:00:b1"));
        files.syncFileDao.insertAll(outgoing);
        // a device connected for sync, as ConnectivityListener records it
        UiFixture.contact("02:00:00:00:00:b1", "Noor");
        // Records the device in the tracker's pending set and completion map, as a connected sync
        // peer.
        ComponentProvider.getTracker().pending.add("02:00:00:00:00:b1");
        ComponentProvider.getTracker().completions.put("02:00:00:00:00:b1", new DeviceCompletion("02:00:00:00:00:b1"));
        // Sync is stored as off, so the nearby group starts hidden and the enable button shows it.
        // commit writes the setting before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putBoolean("com.raltatec.pref.sync", false).commit();
        SyncStatusActivity status = Robolectric.buildActivity(SyncStatusActivity.class).setup().get();
        assertEquals(View.GONE, status.findViewById(R.id.nearby_group).getVisibility());
        status.findViewById(R.id.sync_enable_button).performClick();
        assertEquals(View.VISIBLE, status.findViewById(R.id.nearby_group).getVisibility());
        // One needed file in one album gives a pending count of one album.
        assertEquals("1 albums", ((TextView) status.findViewById(R.id.pending_status)).getText().toString());

        // each row opens its details page; the pending one last
        int[] rows = {R.id.nearby_status, R.id.recent_status, R.id.active_status, R.id.pending_status};
        int[] titles = {R.string.sync_nearby, R.string.recently_synced, R.string.active_connections, R.string.pending_sync};
        SyncDetailsActivity details = null;
        // The click target is each status view's parent. Each click starts one details activity,
        // and its title must match. After the loop, details holds the last page opened, the
        // pending one, and the checks below read it.
        for (int i = 0; i < rows.length; i++) {
            ((View) status.findViewById(rows[i]).getParent()).performClick();
            details = Robolectric.buildActivity(SyncDetailsActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
            assertEquals(status.getString(titles[i]), details.getSupportActionBar().getTitle().toString());
            if (rows[i] == R.id.active_status) {
                // The active-connections page lists the contact saved above as in sync.
                assertEquals("Noor In Sync", shownRow(details, R.id.connected_shooters, R.id.name, R.id.status));
            }
        }
        // the rows on the screen: each album with its count, incoming and outgoing
        assertEquals("Beach 1 photo to sync", shownRow(details, R.id.oos_trip_list, R.id.trip_name, R.id.trip_dates));
        assertEquals("Sea", shownRow(details, R.id.oos_trip_list_outgoing, R.id.trip_name));
        // Clear must leave no file rows that are still needed.
        details.findViewById(R.id.clear).performClick();
        assertEquals(0, files.syncFileDao.countNeed());
    }
}
