/*
 * Copies a feedback question and its answer options from a broadcast into the default preferences
 * and raises a pending-popup flag. ShowFeedbackRunnable later reads and clears these same keys.
 */
package com.raltatec.ourphotoalbum.ui.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Receives feedback requests. The broadcast carries a single question and
 * a list of answer options, which are stored in the default preferences
 * together with a flag that marks the feedback popup as pending.
 */

public class FeedbackBroadcastRececiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored, and preferences stay untouched.
        if (intent.getAction().equals("com.raltatec.ourphotoalbum.feedback")) {
            String question = intent.getStringExtra("question");
            String[] options = intent.getStringArrayExtra("answer_options");
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The LinkedHashSet drops duplicate option strings, so ["a","b","a"] is stored as a
            // and b. apply() writes asynchronously.
            pref.edit()
                    .putBoolean("com.raltatec.prefs.feedback.popup", true)
                    .putString("question", question)
                    .putStringSet("answer_options", new LinkedHashSet<String>(Arrays.asList(options)))
            .apply();
        }
    }
}
