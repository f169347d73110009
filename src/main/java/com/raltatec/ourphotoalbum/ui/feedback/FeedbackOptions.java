/*
 * Default answer options, used by ShowFeedbackRunnable when no options are stored in preferences.
 */
package com.raltatec.ourphotoalbum.ui.feedback;

public interface FeedbackOptions {
    String[] ANSWER_OPTIONS = new String[] {
            "full resolution sharing",
            "no internet required",
            "automatic sync",
            "album organising",

    };
}
