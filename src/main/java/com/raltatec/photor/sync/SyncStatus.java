package com.raltatec.photor.sync;

final class SyncStatus {
    boolean pending;
    boolean done;
    String path;
}
