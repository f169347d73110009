package com.google.firebase.iid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;

import java.util.UUID;

/**
 * Stand-in for the unavailable Firebase Instance ID client: the push token of this install is a
 * random id made on first use and kept in the app's preferences. A new token is announced to the
 * app's FirebaseInstanceIdService (action com.google.firebase.INSTANCE_ID_EVENT).
 */
public final class FirebaseInstanceId {

    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREF_TOKEN = "com.google.firebase.iid.token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Returns this install's token, or null while the app is not started. */
    public synchronized String getToken() {
        if (AppConfig.app == null) {
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        String token = prefs.getString(PREF_TOKEN, null);
        if (token == null) {
            // The token is a local random UUID returned at once, whereas Firebase fetches its
            // token from the server and returns null until it arrives.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_TOKEN, token).apply();
            AppConfig.app.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(AppConfig.app.getPackageName()));
        }
        return token;
    }
}
