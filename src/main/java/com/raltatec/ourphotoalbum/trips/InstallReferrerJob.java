/*
 * Background job that turns an install referrer into a trip invite. The referrer is stored in job
 * extras and later formatted into the invite link. The invite is then accepted directly or after a
 * shooter lookup. The job thread blocks on a latch until that path finishes, and the job is
 * rescheduled when it fails.
 */
package com.raltatec.ourphotoalbum.trips;

import android.net.Uri;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.JobUtil;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;
import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InstallReferrerJob extends Job {
    /** Schedules a new {@link InstallReferrerJob} for the given install referrer. */
    public static void scheduleInstallReferrer(String installReferrerUri) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("installReferrer", installReferrerUri);
        JobUtil.scheduleJobWithBuilder("INSTALL_REFERRER_JOB", extras, 2000 /* 2s */);
    }

    @Override
    protected final Result onRunJob(Params params) {
        PersistableBundleCompat params1 = params.getExtras();
        String installReferrerStr = params1.getString("installReferrer", null);
        // Missing extras cannot succeed on a retry, so the job ends as SUCCESS instead of being
        // rescheduled.
        if (installReferrerStr == null) {
            Log.e("INSTALL_REFERRER", "Null install referrer");
            return Result.SUCCESS;
        }

        final AtomicBoolean success = new AtomicBoolean(true);
        final CountDownLatch done = new CountDownLatch(1);
        // The referrer string is substituted into the invite_link resource template. A null result
        // from fromUri skips all waiting and returns SUCCESS.
        final TripInvite inviteLink = TripInvite.fromUri(Uri.parse(AppConfig.app.getString(R.string.invite_link, installReferrerStr)));
        if (inviteLink != null) {
            if (inviteLink.isOwnerKnown()) {
                inviteLink.accept();
                // Counting down here keeps the await below from blocking when no lookup is needed.
                done.countDown();
            } else {
                inviteLink.requestJoin(new InviteCallback(inviteLink, success, done));
            }
            try {
                // Waits at most two minutes. On a timeout the flag is still true, so an unanswered
                // lookup ends as SUCCESS; only an interrupt or a failed callback gives RESCHEDULE.
                done.await(2, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
                success.set(false);
            }
        }
        return success.get() ? Result.SUCCESS : Result.RESCHEDULE;
    }
}
