/*
 * Prefixes the trip event type with "trip_", so created is sent as "trip_created".
 */
package com.raltatec.ourphotoalbum.analytics;

import org.json.JSONObject;

public final class TripTracker {
    public static void track(ReportTypes.TripEventType type, JSONObject json) {
        String event = "trip_" + type.toString();
        Analytics.track(event, json);
    }
}
