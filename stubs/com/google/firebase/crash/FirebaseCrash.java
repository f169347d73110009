package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for the unavailable Firebase Crash Reporting client: logs and reports go to the
 * local log (Logcat) instead of a crash-reporting service.
 */
public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        // Only Logcat here; Firebase uploads it as non-fatal.
        Log.e(TAG, "Reported: " + throwable, throwable);
    }
}
