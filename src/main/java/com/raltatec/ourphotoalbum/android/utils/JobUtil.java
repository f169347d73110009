package com.raltatec.ourphotoalbum.android.utils;

import android.os.Build;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.a.a.b_2;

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
			JobRequest.Builder builder = new JobRequest.Builder(tag).a();
			builder.q = true;
			builder.m = JobRequest.NetworkType.CONNECTED;
			builder.i_3 = true;

			// A zero delay is passed as 1, and 5000 is always the second argument.
			builder.a(delay == 0 ? 1 : delay, 5000L);
			builder.c().e();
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
		JobRequest.Builder builder = new JobRequest.Builder(tag).a();
		builder.q = true;
		builder.m = JobRequest.NetworkType.CONNECTED;
		builder.i_3 = true;
		// On N and above, the two bounds are raised to at least JobRequest.c and JobRequest.d.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			builder.b(Math.max(JobRequest.c, low), Math.max(JobRequest.d, max));
		} else {
			builder.b(low, max);
		}
		builder.a(null);
		builder.c().e();
	}

	public static void scheduleJobWithBuilder(String tag, b_2 jobCreator, long delay) {
		JobRequest.Builder builder = new JobRequest.Builder(tag).a();
		builder.q = true;

		builder.a(delay, 5000L).a(jobCreator).c().e();
	}

}
