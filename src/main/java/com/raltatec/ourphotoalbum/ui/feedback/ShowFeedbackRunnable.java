/*
 * Launches the feedback form from the question and options stored in preferences. It then clears
 * those keys and the pending-popup flag, so each stored request is shown only once. When values
 * are missing, it falls back to FeedbackOptions and a default question.
 */
package com.raltatec.ourphotoalbum.ui.feedback;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

final class ShowFeedbackRunnable implements Runnable {
    private final SharedPreferences preferences;
    private final Activity activity;

    private ShowFeedbackRunnable(SharedPreferences pref, Activity activity) {
        preferences = pref;
        this.activity = activity;
    }

    public static Runnable create(SharedPreferences pref, Activity activity) {
        return new ShowFeedbackRunnable(pref, activity);
    }

    @Override
    public final void run() {
        Set<String> answers = preferences.getStringSet(
                "answer_options", new LinkedHashSet<String>(Arrays.asList(FeedbackOptions.ANSWER_OPTIONS)));
        // Copies the set into an array sized exactly to the set, in the set's iteration order.
        String[] options = new String[answers.size()];
        Iterator<String> iter = answers.iterator();
        int i = 0;
        while (iter.hasNext()) {
            options[i++] = iter.next();
        }
        MCQFeedbackActivity.startFeedback(activity, preferences.getString("question", "which features are most useful to you?"), options);
        // The keys are removed only after startFeedback returns, so if starting the form throws,
        // they remain for a later run.
        preferences
                .edit()
                .remove("com.raltatec.prefs.feedback.popup")
                .remove("question")
                .remove("answer_options")
                .apply();
    }
}
