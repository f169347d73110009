package com.raltatec.ourphotoalbum.data;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.camera.CameraImporter;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterMaintenance;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.share.TripSettingsMonitor;
import com.raltatec.ourphotoalbum.share.TripShareService;
import com.raltatec.ourphotoalbum.share.notifier.ShareNotifier;
import com.raltatec.ourphotoalbum.commentnotify.CommentNotifier;

/**
 * Process-wide singletons, each created lazily on first request and kept for the life of the
 * process. The field names do not match the types they hold.
 */
public class ComponentProvider {

    private static TripSettingsMonitor network;
    private static CommentNotifier settings;
    private static ShooterMaintenance preferences;
    private static CameraImporter cameraController;
    private static ShareNotifier shareRepository;
    private static ShareManager tracker;

    /**
     * Static access only; no instances.
     */
    private ComponentProvider() {}

    /**
     * The outer check skips locking once the value is set. The inner check stops two threads that
     * both saw null from each creating one.
     */
    public static CameraImporter getCameraController() {
        if(cameraController == null) {
            synchronized(ComponentProvider.class) {
                if(cameraController == null) {
                    cameraController = new CameraImporter();
                }
            }
        }
        return cameraController;
    }

    public static CommentNotifier getSettings() {
        if(settings == null) {
            synchronized(ComponentProvider.class) {
                if(settings == null) {
                    settings = new CommentNotifier();
                }
            }
        }
        return settings;
    }

    public static ShooterMaintenance getPreferences() {
        if(preferences == null) {
            synchronized(ComponentProvider.class) {
                if(preferences == null) {
                    preferences = new ShooterMaintenance();
                }
            }
        }
        return preferences;
    }

    public static TripSettingsMonitor getNetwork() {
        if(network == null) {
            synchronized(ComponentProvider.class) {
                if(network == null) {
                    network = new TripSettingsMonitor();
                }
            }
        }
        return network;
    }

    public static ShareManager getTracker() {
        if(tracker == null) {
            synchronized(ComponentProvider.class) {
                if(tracker == null) {
                    tracker = new ShareManager();
                }
            }
        }
        return tracker;
    }

    /**
     * This is built with AppConfig.gson as it is at the first call, and handed out as a
     * ShareNotifier.
     */
    public static ShareNotifier getShareRepository() {
        if(shareRepository == null) {
            synchronized(ComponentProvider.class) {
                if(shareRepository == null) {
                    shareRepository = new TripShareService(AppConfig.gson);
                }
            }
        }
        return shareRepository;
    }
}
