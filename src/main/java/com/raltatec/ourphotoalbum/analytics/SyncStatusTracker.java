/*
 * Listens on the event bus for syncStatusChanged trip actions and reports, per trip, how many
 * files each shooter still needs, as counted by the SyncManager's file sync.
 */
package com.raltatec.ourphotoalbum.analytics;

import android.util.Log;

import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the sync status of a trip when it changes: the files the trip still needs and
 * whether any are missing.
 */
public final class SyncStatusTracker implements EventBus.TypedSubscriber {
    @Override public final void onEvent(String topic, Event msg) {
        if (!(msg instanceof TripAction)) {
            return;
        }

        if ((TripAction) msg != TripAction.syncStatusChanged) {
            return;
        }

        // The topic is taken as the trip id.
        String tripId = topic;
        Map<String, Integer> stringIntegerMap = (SyncManager.getInstance()).fileSync.countNeededByShooter(tripId);

        JSONObject obj = new JSONObject();
        try {
            obj.put("trip", tripId);
            // The per-shooter map is sent as its toString text rather than as nested JSON.
            obj.put("needed files", stringIntegerMap.toString());
        } catch (JSONException e) {
            Log.e("REPORT", "", e);
        }

        // Sums the needed counts across all shooters into a long.
        long totalFiles = 0;
        for (Integer i : stringIntegerMap.values()) {
            totalFiles = totalFiles + i;
        }

        // Only a trip that still needs at least one file is reported; a zero total or an empty map
        // sends nothing.
        if (totalFiles > 0) {
            String s = totalFiles > 0 ? "sync_status_i_am_oos" : "sync_status_i_am_in_sync";
            Analytics.track(s, obj);
        }
    }
}
