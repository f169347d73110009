package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the unavailable Firebase Cloud Messaging client: a push message with its sender or
 * receiver, its data entries and an optional notification body.
 */
public final class RemoteMessage {

    final String to;
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String to, String from, Map<String, String> data, Notification notification) {
        this.to = to;
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Notification carries only a body here, while the Firebase class also offers a title, an icon
     * and other getters.
     */
    public static final class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, null, new HashMap<>(data), null);
        }
    }
}
