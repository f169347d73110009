package com.raltatec.ourphotoalbum.analytics;

/**
 * Event types used when building analytics reports.
 */
public interface ReportTypes {
    /**
     * Constant names become part of tracked event names. Renaming one renames the event.
     */
    enum TripEventType {
        created,
        updated,
        outbound_import,
        nearby_invite
    }

    enum NearbyState {
        disabled,
        enabled,
        failed_autoconnect
    }
}
