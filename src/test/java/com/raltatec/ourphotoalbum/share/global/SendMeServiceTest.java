package com.raltatec.ourphotoalbum.share.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendMeServiceTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    private static void schedulePing() {
        JobUtil.scheduleJobWindow("PING_JOB", TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5));
    }

    @Test
    public void pingOfADeviceTheServerDoesNotKnowFails() throws Exception {
        schedulePing();
        assertEquals(Result.FAILURE, jobs.runPendingJobs().get("PING_JOB"));
    }

    @Test
    public void sendMePostsThisDeviceThenPingSucceeds() throws Exception {
        new ServiceLocator().getImageRepository().getCurrentShooter();
        SendMeService.scheduleSendMe();

        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        assertTrue(prefs.getBoolean("ME_SENT", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("FCM_SENT", null));

        schedulePing();
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("PING_JOB"));
    }
}
