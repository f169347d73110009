package com.raltatec.ourphotoalbum.analytics;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

final class TrackingTask implements Runnable {

    private final JSONObject p;
    private final MixpanelAPI mixpanel;
    private final String event;

    private TrackingTask(JSONObject json, MixpanelAPI mixpanel, String event) {
        this.p = json;
        this.mixpanel = mixpanel;
        this.event = event;
    }

    public static Runnable create(JSONObject json, MixpanelAPI mixpanel, String event) {
        return new TrackingTask(json, mixpanel, event);
    }

    /**
     * Tracks the event with its properties when present. Otherwise it tracks only the event name.
     */
    @Override public final void run() {
        // track analytics
        if (p != null) {
            mixpanel.track(event, p);
        } else {
            mixpanel.track(event);
        }
    }
}
