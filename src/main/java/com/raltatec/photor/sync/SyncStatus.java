/*
 * Mutable holder of two package-private flags and the last line seen, with no behaviour of its
 * own.
 */
package com.raltatec.photor.sync;

final class SyncStatus {
    boolean pending;
    boolean reread;
    String lastLine;
}
