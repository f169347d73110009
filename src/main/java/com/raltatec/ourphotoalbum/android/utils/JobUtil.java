package com.raltatec.ourphotoalbum.android.utils;

import android.os.Build;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * Job related utils
 */
public final class JobUtil {

	/**
	 * Schedules job with tag after delay millis, retrying on a new thread if scheduling fails
	 */
	public static void scheduleJob(final String tag, final long delay) {
		// A null tag throws AppException at once and is never retried.
		if (tag == null) {
			throw new AppException("tag cannot be null");
		}
		try {
			JobRequest.Builder builder = new JobRequest.Builder(tag);
			builder.setUpdateCurrent(true);
			builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
			builder.setRequirementsEnforced(true);

			// A zero delay is passed as 1, and the second argument is 5000 or the delay if larger.
			builder.setExecutionWindow(delay == 0 ? 1 : delay, Math.max(delay, 5000L));
			builder.build().schedule();
		} catch (IllegalStateException e) {
			// There is no retry count: each IllegalStateException starts one more thread that
			// waits 5 seconds and calls this method again.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ThreadUtil.sleepSeconds(5);
					scheduleJob(tag, delay);
				}
			}).start();
		}
	}

	public static void scheduleJobWindow(String tag, long low, long max) {
		JobRequest.Builder builder = new JobRequest.Builder(tag);
		builder.setUpdateCurrent(true);
		builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
		builder.setRequirementsEnforced(true);
		// On N and above, the two bounds are raised to at least JobRequest.MIN_INTERVAL and JobRequest.MIN_FLEX.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.setPeriodic(Math.max(JobRequest.MIN_INTERVAL, low), Math.max(JobRequest.MIN_FLEX, max));
		} else {
			builder.setPeriodic(low, max);
		}
		builder.setExtras(null);
		builder.build().schedule();
	}

	public static void scheduleJobWithBuilder(String tag, PersistableBundleCompat jobCreator, long delay) {
		JobRequest.Builder builder = new JobRequest.Builder(tag);
		builder.setUpdateCurrent(true);

		builder.setExecutionWindow(delay, Math.max(delay, 5000L)).setExtras(jobCreator).build().schedule();
	}

}
