/*
 * Runs the jobs left pending against the server held by the ServerJobs rule. It checks that
 * merging a new remote shooter leads to an addFriend push to that shooter carrying this device's
 * id. It also checks that the online status check fills the tracker only once the friend has been
 * posted to the server.
 */
package com.raltatec.ourphotoalbum.share.global;

import static org.junit.Assert.assertEquals;

import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.evernote.android.job.Job.Result;

import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShooterSendJobTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    @Test
    public void newShooterIsAddedAsFriendAndReportedOnline() throws Exception {
        // The current shooter is requested before SEND_ME is scheduled.
        new ServiceLocator().getImageRepository().getCurrentShooter();
        SendMeService.scheduleSendMe();
        String friendMac = ServerJobs.newMac();
        Shooter friend = new Shooter();
        friend.setMacAddr(friendMac);
        friend.setName("Friend");
        friend.setVersion(1L);
        // A new remote shooter schedules addFriend after this device's SEND_ME.
        new ServiceLocator().getImageRepository().mergeShooter(friend, friendMac);
        ShooterSendJob.scheduleStatusCheck();

        // runPendingJobs maps each job tag to its result. The status check job must succeed.
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        // This is the first push the server recorded for the friend's MAC.
        Map<String, String> push = jobs.server.pushesTo(friendMac).get(0);
        assertEquals("addFriend", push.get("operation"));
        assertEquals(jobs.me, push.get("shooterId"));
        // The tracker is still empty because the friend has not reached the server yet.
        assertEquals(Collections.emptySet(), ComponentProvider.getTracker().tracker.onlineMacs);
        // The friend has just reached the server, so the status check lists it as online.
        jobs.post("/shooters/" + friendMac, "{}");
        // The status check is scheduled again, since the earlier one has already run.
        ShooterSendJob.scheduleStatusCheck();
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        assertEquals(Collections.singleton(friendMac), ComponentProvider.getTracker().tracker.onlineMacs);
    }
}
