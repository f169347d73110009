/*
 * Tests how this device registers itself with the server and keeps its push token current there.
 * Each test schedules work through the app's static schedulers and then drains it with
 * jobs.runPendingJobs(), which returns the Job.Result of each job tag that ran. The assertions
 * read that map and the flags the send-me run leaves in the default SharedPreferences. Order
 * matters: a ping succeeds only after this device has been sent.
 */
package com.raltatec.ourphotoalbum.share.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.android.utils.JobUtil;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.evernote.android.job.Job.Result;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendMeServiceTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    /**
     * Tag "PING_JOB" with a 15-minute and a 5-minute window (900000 and 300000 ms); the tests read
     * its result right after scheduling, so runPendingJobs runs it without waiting out the window.
     */
    private static void schedulePing() {
        JobUtil.scheduleJobWindow("PING_JOB", TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5));
    }

    @Test
    public void pingOfADeviceTheServerDoesNotKnowFails() throws Exception {
        schedulePing();
        // With no send-me before it, the server has no record of this device, and the ping ends in
        // FAILURE rather than RESCHEDULE.
        assertEquals(Result.FAILURE, jobs.runPendingJobs().get("PING_JOB"));
    }

    @Test
    public void sendMePostsThisDeviceThenPingSucceedsAndANewTokenIsSent() throws Exception {
        // The shooter of this device must exist before the send-me runs; only the call's side
        // effect is wanted, and its return value is ignored.
        new ServiceLocator().getImageRepository().getCurrentShooter();
        SendMeService.scheduleSendMe();

        // The send-me runs under the shared "DYNAMIC_ONLINE_JOB" tag, not a tag of its own.
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        assertTrue(prefs.getBoolean("ME_SENT", false));
        // FCM_SENT must equal the token Firebase hands out now, so it records the token that was
        // actually posted.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("FCM_SENT", null));

        schedulePing();
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("PING_JOB"));

        // a new token is announced to the service the manifest declares, which sends this device again
        shadowOf(AppConfig.app).clearStartedServices();
        // Started services were just cleared, so the next started service is the one that
        // announces the fresh token created once the stored one is gone.
        prefs.edit().remove("com.google.firebase.iid.token").commit();
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(SendMeService.class, shadowOf(AppConfig.app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        // The second send must overwrite FCM_SENT with the new token.
        assertEquals(token, prefs.getString("FCM_SENT", null));
    }
}
