package com.raltatec.ourphotoalbum.analytics;

import com.mixpanel.android.b.o;

import org.json.JSONObject;

final class TrackingTask implements Runnable {

    private final JSONObject p;
    private final o mixpanel;
    private final String event;

    private TrackingTask(JSONObject json, o mixpanel, String event) {
        this.p = json;
        this.mixpanel = mixpanel;
        this.event = event;
    }

    public static Runnable create(JSONObject json, o mixpanel, String event) {
        return new TrackingTask(json, mixpanel, event);
    }

    /**
     * Calls a with the event and its properties when present. Otherwise it calls b with only the
     * event name.
     */
    @Override public final void run() {
        // track analytics
        if (p != null) {
            mixpanel.a(event, p);
        } else {
            mixpanel.b(event);
        }
    }
}
