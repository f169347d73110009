/*
 * Sends app usage events to Mixpanel through one eagerly built singleton. The private constructor
 * identifies the device and fills the people profile with name, sync id, trip and shooter counts,
 * first-open day and account email. When run in Firebase Test Lab it leaves the client null
 * instead. Every public tracker builds an event name and optional JSON properties and funnels into
 * track, which hands them to a TrackingTask on a new thread.
 */
package com.raltatec.ourphotoalbum.analytics;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics {
    private MixpanelAPI mixpanel;

    /**
     * Built when the class loads, so AppConfig.app must already be set before any tracking method
     * is first called.
     */
    private static final Analytics instance = new Analytics();

    private Analytics() {
        // Firebase Test Lab devices report "true" for this system setting; returning here keeps
        // mixpanel null, which turns every track call into a no-op.
        String testLab = Settings.System.getString( AppConfig.app.getContentResolver(), "firebase.test.lab");
        if ("true".equals(testLab)) {
            return;
        }

        ServiceLocator serviceLocator = new ServiceLocator();
        Shooter self = serviceLocator.getImageRepository().findByMac(DeviceIds.getDeviceId());
        mixpanel = MixpanelAPI.getInstance(AppConfig.app, "YOUR_MIXPANEL_TOKEN");

        MixpanelAPI.People p = mixpanel.getPeople();
        p.set("name", self.getDisplayName());
        mixpanel.identify(DeviceIds.getDeviceId());
        p.identify(DeviceIds.getDeviceId());

        // The stored Android device list is cleared before the current push token is registered.
        p.unset("$android_devices");
        p.setPushRegistrationId(FirebaseInstanceId.getInstance().getToken());
        p.set("syncID", self.getSyncthingId());

        long numTrips = serviceLocator.getContactRepository().getTripCount();
        p.set("trips", String.valueOf(numTrips));

        long numShooters = serviceLocator.getImageRepository().count();
        // The image repository count is reported less one; for example 4 stored shooters are sent
        // as "3".
        p.set("shooters", String.valueOf(numShooters - 1));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        // -1 marks that no first-start time was stored, in which case no first_open_time is set.
        long l = prefs.getLong("appFirstStart", -1);

        if (l != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(l);

            // Calendar months start at zero, hence the +1; parts are not zero-padded, so month 3
            // day 5 comes out as year-3-5.
            String val = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
            mixpanel.getPeople().set("first_open_time", val);
        }


        String ppName = DeviceIds.getGoogleAccountName(AppConfig.app);
        if (ppName != null) {
            mixpanel.getPeople().set("$email", ppName);
        }
    }

    public static void trackActivity(Activity activity) {
        track(activity.getClass().getSimpleName(), null);
    }

    public static void trackGalleryEvent(CommentStore.AnalyticsEvent ae, JSONObject o) {
        track("gallery_" + ae.name(), o);
    }

    public static void trackInvited(String tripName) {
        trackDebug(tripName, "invited");
    }

    /**
     * A JSONException only prints its trace; the event is still sent with whatever properties were
     * added.
     */
    public static void trackCount(String reportType, int count) {
        JSONObject prop = new JSONObject();
        try {
            prop.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track(reportType, prop);
    }

    /**
     * The first argument becomes the debug property and the second the event name, so
     * trackInvited("x") sends "invited" with debug "x".
     */
    private static void trackDebug(String debug, String event) {
        JSONObject prop = new JSONObject();
        try {
            prop.put("debug", debug);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track(event, prop);
    }

    /**
     * Each call starts its own thread, so events are sent without a guaranteed order; a null json
     * sends the bare event name.
     */
    public static void track(String event, JSONObject json) {
        if (instance.mixpanel == null) {
            return;
        }

        Runnable toRun = TrackingTask.create(json, instance.mixpanel, event);
        Thread t = new Thread(toRun);
        t.start();
    }

    public static void trackInvitationAccepted(String tripName) {
        trackDebug(tripName, "invitationAccepted");
    }

    public static void trackChanges(String reportSyncIgnoredChanges, int ignoredUpdates) {
        JSONObject h = new JSONObject();

        try {
            h.put("changes", ignoredUpdates);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track(reportSyncIgnoredChanges, h);
    }

    public static void trackImageReceived(String tripId) {
        trackDebug(tripId, "image_received");
    }

    public static void trackWakeFailed(String tripId) {
        trackDebug(tripId, "wake_failed");
    }

    public static void trackWakeSuccess(String tripId) {
        trackDebug(tripId, "wake_success");
    }

    /**
     * Spaces become underscores, so "too slow" is tracked as the event "fdbk_too_slow" with no
     * properties.
     */
    public static void trackFeedback(String inputString) {
        String feedback = "fdbk_" + inputString.replace(" ", "_");
        track(feedback, null);
    }

    public static void trackFileNotUpdated(String tripId) {
        trackDebug(tripId, "error_file_not_updated");
    }

    public static void trackLogNotFound(String tripId) {
        trackDebug(tripId, "error_could_not_find_log");
    }
}
