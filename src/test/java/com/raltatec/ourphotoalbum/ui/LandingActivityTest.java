package com.raltatec.ourphotoalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.ui.feedback.FeedbackBroadcastRececiver;
import com.raltatec.ourphotoalbum.ui.feedback.MCQFeedbackActivity;
import com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Before
    public void setUp() {
        UiFixture.setUp();
    }

    private static LandingActivity open(boolean firstStart) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("first_start", firstStart).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsAlbumListWithWelcomeAlbumOnce() {
        LandingActivity activity = open(true);
        shadowOf(Looper.getMainLooper()).idle();
        String welcome = PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                .getString("com.raltatec.prefs.welcome.tripId", null);
        assertNotNull(new ServiceLocator().getContactRepository().getTrip(welcome));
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
        wifi.setWifiEnabled(false);
        LandingActivity activity = open(false);
        TextView bar = activity.findViewById(R.id.notification_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.toast_wifi_is_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyBroadcastIsShownOnNextResume() {
        Intent survey = new Intent("com.raltatec.ourphotoalbum.feedback").putExtra("question", "Which?")
                .putExtra("answer_options", new String[]{"one", "two"});
        new FeedbackBroadcastRececiver().onReceive(AppConfig.app, survey);
        LandingActivity activity = open(false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MCQFeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Which?", started.getStringExtra("question"));
        assertEquals(2, started.getStringArrayExtra("answer_options").length);
    }
}
