/*
 * Builds the world the gallery tests run in, and setUp must run first in each test. setUp writes
 * this device's id and the first-start flag to default preferences. It registers
 * MediaStoreProvider under the "media" authority, so the app's content-resolver queries reach an
 * in-memory SQLite database, and it runs the app's storage-granted start-up stage. newAlbum makes
 * sure this device is a shooter, then saves a TripBO through the contact repository the way the
 * app does. albumDir and photo then give the folder and the indexed JPEG files the loaders find.
 * The static albums counter keeps album ids apart within one process.
 */
package com.raltatec.ourphotoalbum.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppInitializer;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.DAOFactory;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.service.ShooterDBService;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.model.TripBO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;

/**
 * Test world of the gallery: this device's id, a media store the loaders can query (rows are
 * added for the photos a test writes), albums made through the trip service and photo files.
 */
public final class GalleryFixture {
    /**
     * Written to preferences as id_my_mac. It is the owner and only member of every album made
     * here, and with ':' replaced by '-' it is part of folder and message paths.
     */
    public static final String MAC = "02:00:00:00:00:0c";
    /**
     * Albums made so far in this process. Adding it to the seconds in newAlbum gives two albums
     * made within the same second different ids.
     */
    private static int albums;

    /** The device's media index: one table per media kind, queried with the caller's SQL. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * A null path makes an in-memory database, so every new provider instance starts with
         * empty tables.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // images and video get the same columns, so one query path serves both.
            for (String t : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " _data TEXT, datetaken INTEGER, _size INTEGER, date_modified INTEGER, mime_type TEXT)");
            }
            return true;
        }

        /**
         * The second path segment picks the table: ".../external/video/media" gives "video", and
         * any other segment gives "images". A URI with fewer than two segments makes get(1) throw.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1).equals("video") ? "video" : "images";
        }

        /**
         * The SQL is joined from strings. A null projection becomes "*", the selection goes in
         * parentheses so an OR inside it stays grouped, and sort is appended as given; args bind
         * the "?" marks. Example: projection {"_data"} and selection "bucket_id=?" give "SELECT
         * _data FROM images WHERE (bucket_id=?)".
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.rawQuery("SELECT " + (projection == null ? "*" : String.join(",", projection)) + " FROM " + table(uri)
                    + (selection == null ? "" : " WHERE (" + selection + ")") + (sort == null ? "" : " ORDER BY " + sort), args);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI. SQLiteDatabase.insert returns -1 on failure,
            // which would give a URI ending in "/-1".
            return Uri.withAppendedPath(uri, Long.toString(db.insert(table(uri), null, values)));
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        /** MediaStore.scanFile (the platform's answer to a camera asked to write a file): the file gets a row. */
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            // The method name and extras are ignored. Only _data is set, so the other columns of
            // the new images row stay null.
            ContentValues row = new ContentValues();
            row.put("_data", path);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
            return out;
        }

        @Override public String getType(Uri uri) {
            return null;
        }
    }

    public static void setUp() {
        // commit writes synchronously, so the values are in place before anything the app starts
        // reads them. first_start false lets screens behave as after the first start.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
                .putString("id_my_mac", MAC).putBoolean("first_start", false).commit();
        // "media" is the authority of the MediaStore content URIs, so inserts to
        // EXTERNAL_CONTENT_URI, including the one in photo, land in this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Mixpanel reads the display once per process: read here, on the main thread, before the
        // app's background threads can meet it between two tests (Robolectric has no display then).
        MPConfig.getInstance(AppConfig.app);
        // storage is granted: the app's second start-up stage subscribes the gallery's image listener
        AppInitializer.onStorageAccessAvailable();
    }

    /** An album of this device alone, saved as the app saves albums; returns its id. */
    public static String newAlbum(String name) {
        // The shooter and its alias are added only when the image repository knows no shooter with
        // this MAC, so repeated calls, across tests too, add them once.
        if (new ServiceLocator().getImageRepository().findByMac(MAC) == null) {
            new ShooterDBService(DAOFactory.instance().newSession()).add(new Shooter(null, MAC, "Me", null, null, null, null, 1));
            AliasSource.ShooterAliasing.getRepository().createUniqueAlias(MAC, "Me");
        }
        TripBO trip = new TripBO();
        // an id as DeviceIds.generateId() makes them, one second apart per album
        trip.setId(MAC.replace(':', '-') + "_" + (System.currentTimeMillis() / 1000 + albums++));
        trip.setName(name);
        trip.setDesc("");
        trip.setOwnerMac(MAC);
        // 86400000 ms is 24 hours, so the album covers the last day up to now.
        trip.setStartDate(new Date(System.currentTimeMillis() - 86400000L));
        trip.setEndDate(new Date());
        trip.setVersion(1L);
        trip.setTripShooters(Collections.singletonList(MAC));
        new ServiceLocator().getContactRepository().saveTrip(trip, null);
        return trip.getId();
    }

    /** A new-image event as the app's importers publish it. */
    public static ImageEvent newImage(File photo) {
        ImageEvent event = ImageEvent.newImage(photo.getAbsolutePath());
        // The event goes out on the app's ghumakkad_event channel, as the app's importers publish
        // it.
        event.channel = EventConstants.EventChannel.ghumakkad_event;
        return event;
    }

    /** This device's folder of the album. */
    public static File albumDir(String tripId) {
        File dir = TripDirectories.getTripDirectory(tripId, MAC);
        // The return value of mkdirs is ignored, so an existing folder is fine.
        dir.mkdirs();
        return dir;
    }

    /** A small JPEG in the folder, indexed in the media store with the given bucket name. */
    public static File photo(File dir, String name, String bucket) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // The 8×8 RGB image is written with the JVM's ImageIO, which runs on the host JVM under
        // Robolectric.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        // The bucket id is the bucket name's hashCode, so photos with the same bucket name share
        // an id, for example both "Beach" photos.
        row.put("bucket_id", bucket.hashCode());
        row.put("bucket_display_name", bucket);
        // datetaken is in ms and date_modified in seconds, the units the MediaStore columns use.
        row.put("datetaken", file.lastModified());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("_size", file.length());
        row.put("mime_type", "image/jpeg");
        // This goes through the content resolver, so the row reaches the provider only after setUp
        // has registered it.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }
}
