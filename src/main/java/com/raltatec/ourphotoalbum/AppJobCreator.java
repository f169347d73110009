/*
 * Maps job tags to new job instances for the job library. AppInitializer registers the single
 * shared instance with JobManager, and each call for a known tag returns a fresh job.
 */
package com.raltatec.ourphotoalbum;

import android.util.Log;

import com.raltatec.ourphotoalbum.common.DynamicJobRunner;
import com.raltatec.ourphotoalbum.shooter.PingJob;
import com.raltatec.ourphotoalbum.trips.InstallReferrerJob;
import com.raltatec.ourphotoalbum.trips.TripJoinJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

final class AppJobCreator implements JobCreator {
    private final static JobCreator INSTANCE = new AppJobCreator();

    private AppJobCreator() {

    }

    public static JobCreator getInstance() {
        return INSTANCE;
    }

    @Override
    public Job create(String tag) {
        Job job;
        switch (tag) {
            case "PING_JOB":
                job = new PingJob();
                break;
            case "DYNAMIC_ONLINE_JOB":
                job = new DynamicJobRunner();
                break;
            case "INSTALL_REFERRER_JOB":
                job = new InstallReferrerJob();
                break;
            case "TRIP_JOINED_JOB":
                job = new TripJoinJob();
                break;
            // Unknown tags are logged and return null, which tells the job library that this
            // creator does not handle the tag.
            default:
                Log.e("INIT", "Unhandled job tag " + tag);
                job = null;
        }
        return job;
    }
}
