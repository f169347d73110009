/*
 * Prepares the app state for the screen tests on top of the gallery fixture. setUp runs before
 * each test. contact merges a shooter into the image repository and returns the stored record.
 */
package com.raltatec.ourphotoalbum.ui;

import android.preference.PreferenceManager;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;

/**
 * The started app of the screen tests: this device's id and name (as the intro stores them) on
 * top of the gallery's test world, and known devices saved as contacts.
 */
public final class UiFixture {
    /**
     * The same device id as the gallery fixture, so screen tests and gallery tests refer to one
     * device.
     */
    public static final String MAC = GalleryFixture.MAC;

    public static void setUp() {
        GalleryFixture.setUp();
        // commit writes synchronously, so the device name is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
                .putString("id_my_wifi_name", "My phone").commit();
    }

    /** A device met before, with a sync id. */
    public static Shooter contact(String mac, String name) {
        Shooter shooter = new Shooter();
        shooter.setMacAddr(mac);
        shooter.setName(name);
        // The sync id is derived from the name, so a name "abc" gives "SYNCABC-ID".
        shooter.setSyncthingId("SYNC" + name.toUpperCase() + "-ID");
        shooter.setVersion(1L);
        // After the merge the shooter is read back by id, so the caller gets the stored record
        // rather than the local object.
        new ServiceLocator().getImageRepository().mergeShooter(shooter, null);
        return new ServiceLocator().getImageRepository().findByMac(mac);
    }
}
