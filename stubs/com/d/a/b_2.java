package com.d.a;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.raltatec.ourphotoalbum.R;

/**
 * Stand-in for the unavailable rate-this-app library (called here under its shrunk name b_2):
 * counts the app's launches and days since the first one, and once both reach the configured
 * thresholds asks the user to rate the app at the configured store URL. "Later" starts the count
 * again, "No thanks" and "Rate" stop the asking for good.
 */
public final class b_2 {

    private static final String PREFS = "rate_this_app";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_OPT_OUT = "opt_out";

    private static b_3 config = new b_3();

    /** Config: where "Rate" leads and when the dialog is due. */
    public static final class b_3 {
        String url;
        int days = 7;
        int launches = 10;

        /** Sets the store URL that "Rate" opens. */
        public final void a(String url) {
            this.url = url;
        }
    }

    /** Init with the given config. */
    public static void a(b_3 cfg) {
        config = cfg;
    }

    /** Records one launch, and the time of the first. */
    public static void a(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * Shows the rate dialog when it is due.
     *
     * @return true if it was shown
     */
    public static boolean b(final Context context) {
        final SharedPreferences prefs = prefs(context);
        long daysSinceFirst = (System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, 0))
            / (24L * 60 * 60 * 1000);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0
            || prefs.getInt(KEY_LAUNCHES, 0) < config.launches || daysSinceFirst < config.days) {
            return false;
        }
        new AlertDialog.Builder(context)
            .setTitle(R.string.rta_dialog_title)
            .setMessage(R.string.rta_dialog_message)
            .setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.url)));
                }
            })
            .setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().remove(KEY_FIRST_LAUNCH).remove(KEY_LAUNCHES).apply();
                }
            })
            .setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                }
            })
            .show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
