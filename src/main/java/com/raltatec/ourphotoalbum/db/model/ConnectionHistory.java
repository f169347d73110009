/*
 * Mutable record of connection timing and failure counters for one id, with every field public and
 * a toString that lists all six fields.
 */
package com.raltatec.ourphotoalbum.db.model;

public class ConnectionHistory {
    /**
     * Only id is set here; the timestamps and the failure count start at zero and justNotified at
     * false until callers assign them.
     */
    public ConnectionHistory(String id) {
        this.id = id;
    }

    public String id;
    public long lastFailedAttempt;
    public int consecutiveFailureCount;
    public long lastSuccessfulAttempt;
    public long lastSeen;
    public boolean justNotified;

    @Override
    public String toString() {
        return "ConnectionHistory{" +
                "id='" + id + '\'' +
                ", lastFailedAttempt=" + lastFailedAttempt +
                ", consecutiveFailureCount=" + consecutiveFailureCount +
                ", lastSuccessfulAttempt=" + lastSuccessfulAttempt +
                ", lastSeen=" + lastSeen +
                ", justNotified=" + justNotified +
                '}';
    }
}
