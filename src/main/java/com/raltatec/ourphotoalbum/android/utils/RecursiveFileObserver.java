/*
 * Watches a directory tree by giving every directory under the root its own FileObserver, kept in
 * a map by path. startWatching walks the tree and registers each directory. Each sub-observer adds
 * directories created later and drops itself when its own directory is deleted. It then forwards
 * the event, with an absolute File, to a single listener. The map is guarded by its own lock
 * because events arrive on FileObserver's background thread while start and stop run on the
 * caller's thread.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * FileObserver subclass that can recursively observe all folders under a set
 * root
 */
public final class RecursiveFileObserver extends FileObserver {
    /**
     * This is the root of the watched tree; relative event names resolve against it.
     */
    private String path;

    private int eventMask;
    final Map<String, FileObserver> observers = new HashMap<>();

    private FileEventListener listener;

    public RecursiveFileObserver(String path, FileEventListener listener) {
        super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.path = path;
        // This mask is used for every sub-observer; CREATE and DELETE_SELF let them keep the map
        // in step with the tree.
        this.eventMask = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.CREATE |
                FileObserver.DELETE_SELF;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String _path) {
        File file;
        if (_path == null) {
            file = new File(path);
        } else {
            file = new File(path, _path);
        }
        dispatchEvent(event, file);
    }

    final void dispatchEvent(int event, File file) {
        if (listener != null) {
            // Masking with ALL_EVENTS removes flag bits outside the event set, so listeners can
            // compare against single event constants.
            listener.onFileEvent(event & FileObserver.ALL_EVENTS, file);
        }
    }

    /**
     * Replaces any observer already registered for the directory, stopping it first, so one
     * directory never has two live observers here.
     */
    final void watchDirectory(String directory) {
        synchronized (observers) {
            FileObserver existing = observers.remove(directory);
            if (existing != null) {
                existing.stopWatching();
            }
            final FileObserver subObs = new SubdirObserver(directory, eventMask);
            subObs.startWatching();
            observers.put(directory, subObs);
        }
    }

    /**
     * Walks depth-first with an explicit stack, starting at the root, so the root also gets a
     * sub-observer. super.startWatching is not called, so events reach the listener only through
     * sub-observers.
     */
    @Override
    public void startWatching() {
        Stack<String> paths = new Stack<>();
        paths.push(path);
        while (!paths.empty()) {
            String pathEntry = paths.pop();
            watchDirectory(pathEntry);
            File[] children = new File(pathEntry).listFiles();
            if (children != null) {
                for (File file : children) {
                    if (isRealDirectory(file)) {
                        paths.push(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (observers) {
            for (FileObserver observer : observers.values()) {
                observer.stopWatching();
            }
            observers.clear();
        }
    }

    static boolean isRealDirectory(File file) {
        return file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..");
    }

    private final class SubdirObserver extends FileObserver {
        private String path;

        public SubdirObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String _path) {
            File file;
            if (_path == null) {
                file = new File(this.path);
            } else {
                file = new File(this.path, _path);
            }
            switch (event & ALL_EVENTS) {
                case CREATE: {
                    // A new directory gets its own observer, and subdirectories created inside it
                    // later are picked up by their own CREATE events.
                    if (isRealDirectory(file)) {
                        watchDirectory(file.getAbsolutePath());
                    }
                    break;
                }
                case DELETE_SELF:
                    // the watched folder is gone, drop its observer
                    synchronized (observers) {
                        // Removes this observer from the map when its own directory disappears.
                        FileObserver observer = observers.remove(this.path);
                        if (observer != null) {
                            observer.stopWatching();
                        }
                    }
                    break;
            }
            // Every event is forwarded, including the ones handled above.
            dispatchEvent(event, file);
        }
    }

    public interface FileEventListener {
        void onFileEvent(int eventType, File file);
    }
}
