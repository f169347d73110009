/*
 * Runs a stored status-check job through ServerJobs against the local backend, which answers with
 * an error. With no active network the job is rescheduled and no attempt is counted. Online, the
 * error reschedules it and counts one attempt. Once the stored count is past the limit, the next
 * run reports SUCCESS and deletes the row. Each runPendingJobs call runs only what the scheduler
 * holds, so the job must have been rescheduled to run again.
 */
package com.raltatec.ourphotoalbum.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao;
import com.raltatec.ourphotoalbum.db.model.DynamicJob;
import com.raltatec.ourphotoalbum.share.global.ShooterSendJob;
import com.evernote.android.job.Job.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicJobRunnerTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    @Test
    public void storedJobWaitsForNetworkIsRetriedAndDroppedAfterTheLimit() throws Exception {
        DynamicJobDao dao = AppDatabase.getInstance().dynamicJobDao();
        ConnectivityManager connectivity = AppConfig.app.getSystemService(ConnectivityManager.class);
        // The server does not know this device, so the status check gets an error response.
        ShooterSendJob.scheduleStatusCheck();

        // The network info is kept so it can be restored; null below means no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(Result.RESCHEDULE, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        // Still 0: a run without network does not count against the limit.
        assertEquals(0, dao.findAll().get(0).attempts);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(Result.RESCHEDULE, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        DynamicJob job = dao.findAll().get(0);
        assertEquals(1, job.attempts);

        // Set past the limit so the next run gives up.
        job.attempts = 101;
        dao.update(job);
        // Giving up reports SUCCESS, so the job is not rescheduled, and its row is deleted.
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        assertTrue(dao.findAll().isEmpty());
    }
}
