package com.google.firebase.messaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the unavailable Firebase Cloud Messaging client: send() posts the upstream message
 * as JSON {"to": ..., "data": {...}} to the push relay named by the system property
 * "ourphotoalbum.server" (path /fcm/send), which hands it on to the receivers. Failures throw, so the caller can
 * retry.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Posts on the calling thread and throws on failure, whereas Firebase queues the message and
     * reports errors through FirebaseMessagingService.onSendError.
     */
    public void send(RemoteMessage message) {
        String relay = System.getProperty("ourphotoalbum.server", "http://127.0.0.1:8089") + "/fcm/send";
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("to", message.to);
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            body.put("data", data);
            connection = (HttpURLConnection) new URL(relay).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IllegalStateException("Upstream message refused: HTTP " + code);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Upstream message not sent", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
