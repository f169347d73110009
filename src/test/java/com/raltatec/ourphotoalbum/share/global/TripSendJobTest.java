/*
 * Exercises the trip send job against the ServerJobs server. Each test saves a trip or schedules a
 * trip message, image removal, join, leave or delete, drains the queue, and checks the operation
 * name of the push that reached the other member. Every trip has two shooters, this device
 * (jobs.me) and a per-instance friend MAC, so the friend's push log shows what the server relayed.
 * A trip owned by this device gets a Firebase group key on its first job run, and message sending
 * depends on that key.
 */
package com.raltatec.ourphotoalbum.share.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.raltatec.ourphotoalbum.db.model.DynamicJob;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.evernote.android.job.Job.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripSendJobTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a friend MAC of its own whose
     * push log starts empty.
     */
    private final String friend = ServerJobs.newMac();

    @Rule
    public ServerJobs jobs = new ServerJobs();

    /**
     * The owner is passed both as ownerMac and as the second argument of saveTrip; the name only
     * varies with the id's length, for example an id of 20 characters gives "Hike 20".
     */
    private TripBO saveTrip(String id, String owner) {
        // The app creates this device's shooter at start, before any trip.
        new ServiceLocator().getImageRepository().getCurrentShooter();
        TripBO trip = new TripBO();
        trip.setId(id);
        trip.setName("Hike " + id.length());
        trip.setOwnerMac(owner);
        trip.setVersion(1L);
        // Members are jobs.me and the friend; the deleted list starts empty.
        trip.setTripShooters(new ArrayList<>(Arrays.asList(jobs.me, friend)));
        trip.setDeletedShooterMacs(new ArrayList<>());
        new ServiceLocator().getContactRepository().saveTrip(trip, owner);
        return trip;
    }

    /**
     * Returns the operation of the newest push to mac, or null if there is none, so each step is
     * checked against its own push and not an earlier one.
     */
    private String lastOperationTo(String mac) {
        List<Map<String, String>> pushes = jobs.server.pushesTo(mac);
        return pushes.isEmpty() ? null : pushes.get(pushes.size() - 1).get("operation");
    }

    @Test
    public void ownTripGetsGroupKeyAndItsMessagesReachTheMembers() throws Exception {
        TripBO trip = saveTrip(ServerJobs.newTripId(jobs.me), jobs.me);
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
        assertEquals("tripUpdate", jobs.server.pushesTo(friend).get(0).get("operation"));
        // The group key is present only after the first run, which also sent tripUpdate to the
        // friend.
        assertNotNull(new ServiceLocator().getContactRepository().getTrip(trip.getId()).getFirebaseGroupKey());

        MessageBO message = new MessageBO();
        message.setGeneratedTripId(trip.getId());
        message.setMessage("hello");
        TripSendJob.scheduleTripMessage(message);
        // The result map is ignored here; the check relies on the push log instead.
        jobs.runPendingJobs();
        assertEquals("tripMessage", lastOperationTo(friend));

        TripSendJob.scheduleImageRemoved(trip.getId(), "folder", "a.jpg");
        jobs.runPendingJobs();
        assertEquals("tripImageEvent", lastOperationTo(friend));
    }

    @Test
    public void joinLeaveAndDeleteReachTheServerAndAnUnknownTripIsRetried() throws Exception {
        TripBO trip = saveTrip(ServerJobs.newTripId(jobs.me), jobs.me);
        // This first run sends tripUpdate and sets the group key, so the steps below start from a
        // trip the server knows.
        jobs.runPendingJobs();

        TripSendJob.scheduleTripLeave(trip.getId());
        jobs.runPendingJobs();
        assertEquals("tripLeave", lastOperationTo(friend));
        TripSendJob.scheduleTripJoin(trip.getId());
        jobs.runPendingJobs();
        assertEquals("tripJoin", lastOperationTo(friend));
        TripSendJob.scheduleTripDelete(trip.getId());
        jobs.runPendingJobs();
        assertEquals("tripDelete", lastOperationTo(friend));

        // The server no longer knows the trip, so a second delete is kept for a retry.
        TripSendJob.scheduleTripDelete(trip.getId());
        assertEquals(Result.RESCHEDULE, jobs.runPendingJobs().get("DYNAMIC_ONLINE_JOB"));
    }

    @Test
    public void messageForTripWithoutGroupKeyIsDropped() throws Exception {
        // A trip owned by another device gets no group key from this device.
        TripBO trip = saveTrip(ServerJobs.newTripId(friend), friend);
        // A message with no text: dropping it depends on the missing group key, not on its
        // content.
        MessageBO message = new MessageBO();
        message.setGeneratedTripId(trip.getId());
        TripSendJob.scheduleTripMessage(message);

        jobs.runPendingJobs();
        // No DynamicJob row of type TRIP_SEND_JOB may remain after the run, so the message was
        // neither sent nor kept for a retry.
        for (DynamicJob job : AppDatabase.getInstance().dynamicJobDao().findAll()) {
            assertNotEquals("TRIP_SEND_JOB", job.jobType);
        }
        // Nothing reached this device either.
        assertTrue(jobs.server.pushesTo(jobs.me).isEmpty());
    }
}
