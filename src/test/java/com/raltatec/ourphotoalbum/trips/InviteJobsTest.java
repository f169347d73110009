/*
 * Checks the invite background jobs against the test server held by the ServerJobs rule. An
 * install referrer that carries an encoded trip token must make this device join that trip and
 * then push a tripJoin notice to the owner. A trip-join job must add a joiner the server knows,
 * and must ask to run again for a joiner the server does not know. Each test posts shooters and
 * trips to the server through the rule, schedules a job, then drains the pending jobs and checks
 * each result by its job tag.
 */
package com.raltatec.ourphotoalbum.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.android.utils.TokenCodec;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.receiver.InstallReferrerReceiver;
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
public class InviteJobsTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    /**
     * Registers a shooter on the test server under the given id, with a version and a sync id
     * built from that id, so later lookups of the id succeed.
     */
    private void registerShooter(String mac) throws Exception {
        jobs.post("/shooters/" + mac, "{\"name\":\"Joiner\",\"version\":3,\"syncthingId\":\"key " + mac + "@localhost\"}");
    }

    @Test
    public void installReferrerJoinsTheInvitedTripAndTellsTheOwner() throws Exception {
        new ServiceLocator().getImageRepository().getCurrentShooter();
        String owner = ServerJobs.newMac();
        String tripId = ServerJobs.newTripId(owner);
        registerShooter(owner);
        jobs.post("/trips/" + tripId, "{\"id\":\"" + tripId + "\",\"name\":\"Lake\",\"ownerMac\":\"" + owner
                + "\",\"tripShooters\":[\"" + owner + "\"]}");

        // The receiver gets the referrer extra as a broadcast would deliver it. The next statement
        // reads the referrer back from default preferences, so the job gets a non-null token only
        // if the receiver stored it under that key.
        new InstallReferrerReceiver().onReceive(AppConfig.app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", TokenCodec.encode(tripId + ">Lake")));
        // AppInitializer hands the stored referrer to this job at start.
        InstallReferrerJob.scheduleInstallReferrer(PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                .getString("com.raltatec.pref.install.referrer", null));
        // runPendingJobs returns results keyed by job tag. The referrer job must succeed and leave
        // this device among the trip's shooters.
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("INSTALL_REFERRER_JOB"));
        assertTrue(new ServiceLocator().getContactRepository().getTrip(tripId).getTripShooters().contains(jobs.me));

        // Runs the jobs still pending after the first drain. The owner's most recent push must
        // then be a tripJoin that names this device. Reading the last element means an empty push
        // list throws instead of failing an assertion.
        jobs.runPendingJobs();
        List<Map<String, String>> pushes = jobs.server.pushesTo(owner);
        assertEquals("tripJoin", pushes.get(pushes.size() - 1).get("operation"));
        assertEquals(jobs.me, pushes.get(pushes.size() - 1).get("shooterId"));
    }

    @Test
    public void unknownJoinerIsLookedUpAndAddedToTheTrip() throws Exception {
        new ServiceLocator().getImageRepository().getCurrentShooter();
        // A trip owned by this device, with itself as the only shooter and an empty deleted list,
        // is saved locally so the join job has a trip to add to.
        TripBO trip = new TripBO();
        trip.setId(ServerJobs.newTripId(jobs.me));
        trip.setName("Dunes");
        trip.setOwnerMac(jobs.me);
        trip.setVersion(1L);
        trip.setTripShooters(new ArrayList<>(Arrays.asList(jobs.me)));
        trip.setDeletedShooterMacs(new ArrayList<>());
        new ServiceLocator().getContactRepository().saveTrip(trip, jobs.me);
        String joiner = ServerJobs.newMac();
        registerShooter(joiner);

        // The joiner was registered on the server above, so the job can look it up; it must
        // succeed and add the joiner.
        TripJoinJob.scheduleTripJoin(joiner, trip.getId());
        assertEquals(Result.SUCCESS, jobs.runPendingJobs().get("TRIP_JOINED_JOB"));
        assertTrue(new ServiceLocator().getContactRepository().getTrip(trip.getId()).getTripShooters().contains(joiner));

        // A joiner the server does not know either is looked up again later.
        TripJoinJob.scheduleTripJoin(ServerJobs.newMac(), trip.getId());
        // A new id never posted to the server gives RESCHEDULE, neither success nor failure.
        assertEquals(Result.RESCHEDULE, jobs.runPendingJobs().get("TRIP_JOINED_JOB"));
    }
}
