/*
 * Gives each constant one component object, created once when the enum class initializes and kept
 * in a public mutable Object field, so callers must cast it to the type they expect.
 */
package com.raltatec.ourphotoalbum.ui;

import com.raltatec.ourphotoalbum.gallery.actions.ImageEventListener;
import com.raltatec.ourphotoalbum.trips.AutoImportCleaner;
import com.raltatec.ourphotoalbum.tripnotify.JoinRequestHandler;

public enum  ComponentType {
    DebugToggler(new DebugTapState()),
    ImageManager(new ImageEventListener()),
    AutoImportManager(new AutoImportCleaner()),
    TripAddRequest(new JoinRequestHandler()),
    AutoImportNoti(new AutoImportStickyNotification()),;

    public Object component;

    ComponentType(Object provider ){
        component = provider;
    }
}
