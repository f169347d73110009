/*
 * Hands out six lazily built components through static getters. Each getter uses double-checked
 * locking on the ComponentProvider class, so concurrent first calls create one instance. Two
 * getters build a type that differs from their names: getTracker builds a ShareManager, and
 * getShareRepository builds a TripShareService configured with the Gson instance from AppConfig.
 * Nothing here releases an instance once it is created.
 */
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
 * process.
 */
public class ComponentProvider {

    /**
     * Each field stays null until its getter's first call.
     */
    private static TripSettingsMonitor tripSettingsMonitor;
    private static CommentNotifier commentNotifier;
    private static ShooterMaintenance shooterMaintenance;
    private static CameraImporter cameraController;
    private static ShareNotifier shareRepository;
    private static ShareManager tracker;

    /**
     * Private constructor: the class is used only through its static getters.
     */
    private ComponentProvider() {}

    public static CameraImporter getCameraController() {
        // Once the instance exists this check returns it without locking. The second check inside
        // the lock stops two threads that both saw null from creating two instances.
        if(cameraController == null) {
            synchronized(ComponentProvider.class) {
                if(cameraController == null) {
                    cameraController = new CameraImporter();
                }
            }
        }
        return cameraController;
    }

    public static CommentNotifier getCommentNotifier() {
        if(commentNotifier == null) {
            // All getters share the same class lock, so a slow constructor in one delays the first
            // creation of any other component.
            synchronized(ComponentProvider.class) {
                if(commentNotifier == null) {
                    commentNotifier = new CommentNotifier();
                }
            }
        }
        return commentNotifier;
    }

    public static ShooterMaintenance getShooterMaintenance() {
        if(shooterMaintenance == null) {
            synchronized(ComponentProvider.class) {
                if(shooterMaintenance == null) {
                    shooterMaintenance = new ShooterMaintenance();
                }
            }
        }
        return shooterMaintenance;
    }

    public static TripSettingsMonitor getTripSettingsMonitor() {
        if(tripSettingsMonitor == null) {
            synchronized(ComponentProvider.class) {
                if(tripSettingsMonitor == null) {
                    tripSettingsMonitor = new TripSettingsMonitor();
                }
            }
        }
        return tripSettingsMonitor;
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

    public static ShareNotifier getShareRepository() {
        if(shareRepository == null) {
            synchronized(ComponentProvider.class) {
                if(shareRepository == null) {
                    // The service receives whatever AppConfig.gson holds at the first call.
                    shareRepository = new TripShareService(AppConfig.gson);
                }
            }
        }
        return shareRepository;
    }
}
