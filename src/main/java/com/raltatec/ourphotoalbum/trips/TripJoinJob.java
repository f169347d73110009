/*
 * Background job that processes a trip join request once the network is up. It looks up the
 * requesting shooter by MAC address, stores that shooter if it is not already known, and hands the
 * request to JoinRequestHandler. The job thread waits on a latch that the asynchronous lookup
 * callback releases, and a failed lookup reschedules the job.
 */
package com.raltatec.ourphotoalbum.trips;

import android.util.Log;

import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup;
import com.raltatec.ourphotoalbum.tripnotify.JoinRequestHandler;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TripJoinJob extends Job {
    public static void scheduleTripJoin(String shooterMac, String tripId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("shooter_mac", shooterMac);
        extras.putString("trip_id", tripId);

        // Requires a connected network and enforces that requirement, with an execution window of
        // 1 ms to 5000 ms after scheduling.
        new JobRequest.Builder("TRIP_JOINED_JOB")
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setExecutionWindow(1, TimeUnit.SECONDS.toMillis(5))
                .setExtras(extras)
                .build()
                .schedule();
    }

    @Override
    protected final Result onRunJob(Params params) {
        PersistableBundleCompat params1 = params.getExtras();
        String shooterMac = params1.getString("shooter_mac", null);
        final String tripId = params1.getString("trip_id", null);
        // Incomplete extras can never succeed, so the job ends without a retry.
        if (shooterMac == null || tripId == null) {
            return Result.SUCCESS;
        }

        final AtomicBoolean result = new AtomicBoolean(true);
        final CountDownLatch done = new CountDownLatch(1);

        // A bare entity carrying only the MAC address serves as the lookup key.
        Shooter shooter = new Shooter();
        shooter.setMacAddr(shooterMac);
        ShooterLookup.lookup(shooter, (shooterFound, status) -> {
            if (status == ShooterLookup.LookupCallback.LookupStatus.FOUND) {
                ShooterService shooterService = new ServiceLocator().getImageRepository();
                // Merged only when no record exists for that MAC, so an existing local record is
                // left as it is.
                if (shooterService.findByMac(shooterFound.getMacAddr()) == null) {
                    shooterService.mergeShooter(shooterFound, shooterFound.getMacAddr());
                }
                new JoinRequestHandler().handleJoinRequest(shooterFound.getMacAddr(), tripId);
            } else {
                result.set(false);
                Log.e("TRIP_JOINED", "Couldn't find user: " + shooterMac);
            }
            done.countDown();
        });
        try {
            // A timeout leaves result true, so the job ends as SUCCESS; only a non-FOUND status or
            // an interrupt reschedules it.
            done.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            result.set(false);
            e.printStackTrace();
        }
        return result.get() ? Result.SUCCESS : Result.RESCHEDULE;
    }
}
