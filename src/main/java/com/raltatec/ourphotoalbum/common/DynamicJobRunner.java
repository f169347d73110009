/*
 * Stores background jobs as database rows and runs them in one batch. Scheduling saves a
 * DynamicJob row and asks JobUtil for a DYNAMIC_ONLINE_JOB run after the delay. onRunJob then
 * reads every stored row, picks a subclass by the row's type string and calls that subclass's
 * runWithExtras. A row is removed when its job finishes or fails, and kept for another run when
 * the job asks to be rescheduled.
 */
package com.raltatec.ourphotoalbum.common;

import com.raltatec.ourphotoalbum.android.utils.JobUtil;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.raltatec.ourphotoalbum.db.dao.DynamicJobDao;
import com.raltatec.ourphotoalbum.db.model.DynamicJob;
import com.raltatec.ourphotoalbum.share.global.SendMeService;
import com.raltatec.ourphotoalbum.share.global.ShooterSendJob;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicJobRunner extends Job {

    /**
     * Unknown types report SUCCESS, so their row is deleted rather than retried. Any exception or
     * error thrown by the job becomes FAILURE, which also deletes the row.
     */
    private static Result runJobOfType(String jobType, HashMap<String, String> params) {
        DynamicJobRunner job;
        switch (jobType) {
            case "SHOOTER_SEND_JOB":
                job = new ShooterSendJob();
                break;
            case "TRIP_SEND_JOB":
                job = new TripSendJob();
                break;
            case "SEND_ME_JOB":
                job = new SendMeService.SendMeJob();
                break;
            default:
                return Result.SUCCESS;
        }
        try {
            return job.runWithExtras(params);
        } catch (Throwable throwable) {
            return Result.FAILURE;
        }
    }

    public static void scheduleDynamicJob(String jobType) {
        // No params and no delay.
        scheduleDynamicJobWithParams(jobType, null, 0L);
    }

    public static void scheduleDynamicJobWithParams(String jobType, PersistableBundleCompat params, long delay) {
        HashMap<String, String> jobParams = new HashMap<>();
        if (params != null) {
            // Params are flattened to strings; a key whose value is not a string is stored with a
            // null value.
            for (String key : params.keySet()) {
                String value = params.getString(key, null);
                jobParams.put(key, value);
            }
        }
        AppDatabase.getInstance().dynamicJobDao().insertAll(new DynamicJob(jobType, jobParams));
        JobUtil.scheduleJob("DYNAMIC_ONLINE_JOB", delay);
    }

    @Override
    protected final Result onRunJob(Params params) {
        Result result = Result.SUCCESS;
        DynamicJobDao dynamicJobDao = AppDatabase.getInstance().dynamicJobDao();
        List<DynamicJob> jobs = dynamicJobDao.findAll();
        new StringBuilder("Pending Jobs count: ").append(jobs.size());
        for (DynamicJob job : jobs) {
            // Cancellation stops the batch; rows not yet reached stay in the table unchanged.
            if (isCanceled()) {
                new StringBuilder("Job cancelled before executing: ").append(job.params);
                break;
            }
            Result jobResult = runJobOfType(job.jobType, job.params);
            new StringBuilder("Result: ").append(jobResult).append(" for jobType: ").append(job.jobType)
                    .append(" in attempts: ").append(job.attempts);
            // The increment runs only for RESCHEDULE, and it compares the old count. A row at 100
            // attempts is kept as 101; at 101 it is deleted. One rescheduled row makes the whole
            // run report RESCHEDULE.
            if (jobResult == Result.RESCHEDULE && job.attempts++ <= 100) {
                dynamicJobDao.update(job);
                result = Result.RESCHEDULE;
            } else {
                dynamicJobDao.delete(job);
            }
        }
        return result;
    }

    protected Result runWithExtras(Map<String, String> extras) {
        // If a subclass does not override this, the throw reaches runJobOfType and becomes
        // FAILURE, which deletes the row.
        throw new IllegalStateException("Implement onRunJob(Map<String, String> extras) in child job service");
    }
}
