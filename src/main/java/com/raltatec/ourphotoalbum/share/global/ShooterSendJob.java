/*
 * Runs shooter-related calls to the app server as background jobs under the SHOOTER_SEND_JOB tag.
 * The two static schedulers put an operation name, and for addFriend a JSON payload, into the job
 * extras. runWithExtras switches on that operation, resolves this device's id, issues the Volley
 * request and blocks on its future. A missing device id or any network error returns RESCHEDULE,
 * while an unparseable payload returns FAILURE.
 */
package com.raltatec.ourphotoalbum.share.global;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.raltatec.ourphotoalbum.android.network.NetworkClient;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.a.BlankMessageException;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.common.DynamicJobRunner;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.model.Friend;
import com.raltatec.ourphotoalbum.model.MessagingConstants;
import com.raltatec.ourphotoalbum.model.Operation;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.evernote.android.job.Job.Result;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ShooterSendJob extends DynamicJobRunner{
    /**
     * Shares the app-wide Gson, so payloads written by the schedulers and read back by the job use
     * one configuration.
     */
    private static Gson gson = AppConfig.gson;

    public static void scheduleAddFriend(String myDeviceId, ShooterBO shooterBO) {
        // The Friend is built from the passed device id and the shooter's name, and it is stored
        // in the extras as a JSON string.
        Friend friend = new Friend(myDeviceId, shooterBO.getName());
        PersistableBundleCompat shooterExtras = new PersistableBundleCompat();
        shooterExtras.putString("operation", Operation.shooter.addFriend.name());
        shooterExtras.putString("payload", gson.toJson(friend));
        scheduleDynamicJobWithParams("SHOOTER_SEND_JOB", shooterExtras, 0);
    }

    public static void scheduleStatusCheck() {
        PersistableBundleCompat shooterExtras = new PersistableBundleCompat();
        shooterExtras.putString("operation", Operation.shooter.status.name());
        scheduleDynamicJobWithParams("SHOOTER_SEND_JOB", shooterExtras, 0);
    }

    @Override
    public final Result runWithExtras(Map<String, String> extras) {
        String deviceId;
        // The operation is read back by enum name; a missing or unknown name makes valueOf throw
        // before any network call.
        Operation.shooter operation =
            Operation.shooter.valueOf(extras.get(MessagingConstants.keys.operation.name()));
        Friend friend;
        JSONObject object;
        switch (operation) {
            case addFriend:
                try {
                    deviceId = DeviceIds.getDeviceId();
                } catch (BlankMessageException e) {
                    Log.e("SEND_SHOOTER_JOB", "Error while sending addFriend, will retry", e);
                    return Result.RESCHEDULE;
                }
                String urlString = "https://api.sharing.example/shooters/" + deviceId + "/addFriend";
                String friendPayload = extras.get("payload");
                // The same payload string is parsed twice: into a Friend only for the log lines,
                // and into a JSONObject that becomes the PUT body, so the body is exactly what was
                // scheduled.
                friend = gson.fromJson(friendPayload, Friend.class);
                Log.d("SEND_SHOOTER_JOB", "Starting to send friend " + friend);
                try {
                    object = (JSONObject) new JSONTokener(friendPayload).nextValue();
                } catch (JSONException e) {
                    Log.e("SEND_SHOOTER_JOB", "Error while creating json object of " + friend, e);
                    return Result.FAILURE;
                }
                RequestFuture<JSONObject> resultFuture = RequestFuture.newFuture();
                JsonObjectRequest put = new JsonObjectRequest(Request.Method.PUT, urlString, object, resultFuture, resultFuture);
                NetworkClient.getInstance().enqueue(put);
                try {
                    // Blocks until the PUT completes; any error, including an interrupted wait,
                    // reschedules rather than fails.
                    resultFuture.get();
                    Log.d("SEND_SHOOTER_JOB", "Successfully sent details to app server for friend " + friend);
                    return Result.SUCCESS;
                } catch (Exception e) {
                    Log.e("SEND_SHOOTER_JOB", "Error sending details to app server for friend " + friend, e);
                    return Result.RESCHEDULE;
                }
            case status:
                try {
                    deviceId = DeviceIds.getDeviceId();
                } catch (BlankMessageException e) {
                    Log.e("SEND_SHOOTER_JOB", "Error while gettings status, will retry", e);
                    return Result.RESCHEDULE;
                }
                String findOnlineFriends = "https://api.sharing.example/shooters/" + deviceId + "/friends/online";
                RequestFuture<JSONArray> future = RequestFuture.newFuture();
                JsonArrayRequest request = new JsonArrayRequest(findOnlineFriends, future, future);
                NetworkClient.getInstance().enqueue(request);
                try {
                    JSONArray online = future.get();
                    // Replaces the tracker's onlineMacs with a new empty synchronized set before
                    // marking entries, so the set starts empty for this check; for example, a
                    // response of two ids leads to two setOnline calls after the reset.
                    ComponentProvider.getTracker().tracker.onlineMacs = Collections.synchronizedSet(new HashSet<>());
                    Set<String> onlineFriends = new HashSet<>();
                    for (int i = 0; i < online.length(); i++) {
                        try {
                            // Each element is cast to String; a ClassCastException is not a
                            // JSONException, so it skips the inner catch and the outer catch
                            // reschedules the whole check.
                            onlineFriends.add((String) online.get(i));
                            ComponentProvider.getTracker().tracker.setOnline((String) online.get(i), true);
                        } catch (JSONException e) {
                            Log.e("SEND_SHOOTER_JOB", "Parse error: " + online, e);
                        }
                    }
                    return Result.SUCCESS;
                } catch (Exception e) {
                    Log.e("SEND_SHOOTER_JOB", "Error while querying for online friends", e);
                    return Result.RESCHEDULE;
                }
            default:
                // Reached only for an operation constant that neither case handles.
                throw new RuntimeException("Bug! Unsupported value of operation " + operation);
        }
    }
}
