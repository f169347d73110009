/*
 * Sets up the import button and shows a guided prompt around it on first use. The constructor
 * attaches OpenBucketSelectorListener to the button and reads a boolean preference. If the flag is
 * unset, two chained one-second timers run on background threads. After about two seconds the
 * prompt is posted to the UI thread and the flag is stored, so later constructions skip the
 * prompt.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.raltatec.ourphotoalbum.gallery.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wires the import floating action button and shows a one-time tap target prompt for it.
 */
public final class FabTapTarget {
    /**
     * Kept as a field so the timer callback can write the flag.
     */
    final SharedPreferences preferences;
    private final String tripName;
    /**
     * activity and fab are read directly by ImportDialogRunnable and OpenBucketSelectorListener.
     */
    FragmentActivity activity;
    FloatingActionButton fab;

    public FabTapTarget(final String tripName, View view, FragmentActivity activity) {
        this.tripName = tripName;
        this.activity = activity;
        fab = (FloatingActionButton) view.findViewById(R.id.main_fab);
        fab.setOnClickListener(OpenBucketSelectorListener.create(this));
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final boolean hasShownImport = preferences.getBoolean("com.raltatec.taptargets.importfab", false);
        if (!hasShownImport) {
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!hasShownImport) {
                                // Timer callbacks run off the main thread, so the prompt is posted
                                // through runOnUiThread.
                                FabTapTarget.this.activity.runOnUiThread(new ImportDialogRunnable(FabTapTarget.this));
                                // The flag is stored as soon as the prompt is queued, not when the
                                // user dismisses it. apply() writes in the background.
                                preferences.edit().putBoolean("com.raltatec.taptargets.importfab", true).apply();
                            }
                        }
                    }, 1000);
                }
            }, 1000);
        }
    }


}
