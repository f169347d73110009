/*
 * Sleeps the calling thread for a number of whole seconds.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.util.Log;

public final class ThreadUtil {

    private static final String TAG = "THREAD_UTIL";

    public static void sleepSeconds(final int seconds) {
        try {
            // If the thread is interrupted, the sleep ends early and is only logged, so callers
            // never see InterruptedException.
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted sleep: " + e.getMessage());
        }
    }

}
