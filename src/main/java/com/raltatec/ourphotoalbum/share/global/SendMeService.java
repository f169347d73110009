/*
 * Keeps the app server's copy of this device's shooter record, including its Firebase registration
 * token, up to date. onTokenRefresh schedules a send under the SEND_ME_JOB tag only after an
 * earlier send has succeeded and the token has since changed. SendMeJob posts the shooter and, on
 * success, stores in default shared preferences that it was sent and with which token, which is
 * what the next token refresh compares against.
 */
package com.raltatec.ourphotoalbum.share.global;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.network.NetworkClient;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.common.DynamicJobRunner;
import com.raltatec.ourphotoalbum.message.Messages;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.evernote.android.job.Job.Result;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SendMeService extends FirebaseInstanceIdService {

    /**
     * Schedules by tag with no extras, so everything sent is read fresh when the job runs.
     */
    public static void scheduleSendMe() {
        DynamicJobRunner.scheduleDynamicJob("SEND_ME_JOB");
    }
    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean ME_SENT = defaultSharedPreferences.getBoolean("ME_SENT", false);
            String FCM_SENT = defaultSharedPreferences.getString("FCM_SENT", null);
            // Resends only when an earlier send succeeded (ME_SENT) and the stored token differs,
            // so before the first successful send nothing is scheduled here; a null stored token
            // never equals a non-null refreshed one.
            if (ME_SENT && !refreshedToken.equals(FCM_SENT)) {
                // registered token changed.
                SendMeService.scheduleSendMe();
            }
        }
    }

    public static final class SendMeJob extends DynamicJobRunner {
        @Override
        public final Result runWithExtras(Map<String, String> extras) {
            ShooterBO me;
            String deviceId;
            try {
                me = Messages.shooterStore.getShooter();
                deviceId = DeviceIds.getDeviceId();
            } catch (RuntimeException e) {
                Log.e("SEND_ME",
                    "Error while getting me shooter, will retry in some time. Error message: " + e.getMessage());
                return Result.RESCHEDULE;
            }
            // Puts the current token on the shooter so the server receives the same token that is
            // later saved as FCM_SENT.
            me.setRegistrationToken(FirebaseInstanceId.getInstance().getToken());
            String meJsonString = AppConfig.gson.toJson(me);
            JSONObject object;
            try {
                // The Gson output is re-parsed into a JSONObject because JsonObjectRequest takes
                // its body in that form.
                object = (JSONObject) new JSONTokener(meJsonString).nextValue();
            } catch (JSONException e) {
                Log.e("SEND_ME", "Error while parsing json - " + meJsonString, e);
                return Result.FAILURE;
            }
            RequestFuture<JSONObject> resultFuture = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.sharing.example/shooters/" + deviceId, object, resultFuture, resultFuture);
            NetworkClient.getInstance().enqueue(request);
            try {
                // Blocks this job thread until Volley delivers the response; an error response or
                // interruption surfaces as an exception and reschedules the job.
                resultFuture.get();
                PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
                    .putBoolean("ME_SENT", true)
                    .putString("FCM_SENT", me.getRegistrationToken())
                    .apply();
                return Result.SUCCESS;
            } catch (Exception e) {
                Log.e("SEND_ME", "Error sending me to app server", e);
                return Result.RESCHEDULE;
            }
        }
    }
}
