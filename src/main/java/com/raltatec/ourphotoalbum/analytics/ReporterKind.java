/*
 * Pairs each reporter kind with one shared subscriber instance, created once when the enum loads.
 */
package com.raltatec.ourphotoalbum.analytics;

public enum ReporterKind {
    ImageReporter(new NewImageReporter()),
    SyncStatusReporter(new SyncStatusTracker());

    public Object reporter;
    ReporterKind(Object o) {
        this.reporter = o;
    }
}
