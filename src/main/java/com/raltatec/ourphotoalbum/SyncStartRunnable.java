/*
 * A shared Runnable that calls AppInitializer.startSyncthing, so initMe can start the sync engine
 * on its own thread.
 */
package com.raltatec.ourphotoalbum;

final class SyncStartRunnable implements Runnable {
    private final static Runnable INSTANCE = new SyncStartRunnable();
    private SyncStartRunnable() {
        //no instance
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        AppInitializer.startSyncthing();
    }

}
