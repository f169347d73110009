/*
 * Keeps files on disk, their EXIF dates and the Android media store in step, and clears
 * MediaUtils' folder caches when it rescans files. scanAndIndex is the common exit: it asks the
 * media scanner to reindex a path and drops cached folder lists at once, then again when the
 * asynchronous scan completes. Date reading prefers the EXIF DateTime tag and falls back to a date
 * in the file name, writing that date back into the file. Deletes remove the path's media store
 * rows before touching the file and rescan it afterwards.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class PhotoFiles {

    /**
     * Looks the id up in the images table first and only then in the videos table; returns null
     * when neither has it.
     */
    public static String getMediaPath(Context context, Long mediaId) {
        String path = getImagePath(context, mediaId);
        if (path == null) {
            path = getVideoPath(context, mediaId);
        }
        return path;
    }

    /**
     * Runs when the asynchronous scan finishes and clears the cache again, so a folder list cached
     * while the scan was running is not kept.
     */
    private static final MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            MediaUtils.invalidateParentCache(path);
        }
    };

    /**
     * Creates a new instance per call, so no formatter is shared between threads. UTC on both
     * parse and format keeps a date that is read and written back unchanged.
     */
    private static SimpleDateFormat exifDateFormat() {
        SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        exifDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return exifDateFormat;
    }

    /**
     * Returns null when the file has no parseable EXIF DateTime and its name yields no date.
     */
    public static Date readExifDate(String imagePath) {
        Date date = null;
        ExifInterface exifInterface = null;
        try {
            // Opening can fail, for example on a file that is not an image; that only skips the
            // EXIF step.
            exifInterface = new ExifInterface(imagePath);
        } catch (Exception e) {
            // no EXIF data available, fall back to the file name below
        }

        if (exifInterface != null) {
            String exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifDate != null) {
                SimpleDateFormat exifDateFormat = exifDateFormat();
                try {
                    // A malformed tag value is logged and treated like a missing one.
                    date = exifDateFormat.parse(exifDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (date == null) {
            // fall back to a date encoded in the file name
            date = DateParser.parseDate(new File(imagePath).getName());
            if (date != null) {
                if (exifInterface != null) {
                    // The name-derived date is stored into DateTime so the next read takes it from
                    // EXIF. The file is then rescanned so the media store sees the new date.
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifDateFormat().format(date));
                    try {
                        exifInterface.saveAttributes();
                        scanAndIndex(AppConfig.app, imagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return date;
    }

    /**
     * Both cache clears target the parent of the path's directory, as in
     * MediaUtils.invalidateParentCache.
     */
    public static void scanAndIndex(Context context, String path) {
        MediaScannerConnection.scanFile(
            context.getApplicationContext(),
            new String[]{path}, null, scanListener);
        MediaUtils.invalidateParentCache(path);
    }

    /**
     * Walks the tree breadth-first, using the growing folders list as a queue read by index, and
     * collects every file. It submits the files to the scanner in one call and clears the cache
     * entry of each visited folder. Folders where listFiles returns null are skipped.
     */
    public static void scanFolder(File folder) {
        List<File> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        folders.add(folder);
        for (int i=0; i< folders.size(); i++) {
           File[] children = folders.get(i).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        folders.add(child);
                    } else {
                        files.add(child.getAbsolutePath());
                    }
                }
            }
        }

        // There is no listener here, so these files do not get the second cache clear that
        // scanAndIndex gets.
        MediaScannerConnection.scanFile(AppConfig.app, files.toArray(new String[files.size()]), null, null);
        for (File c : folders) {
            MediaUtils.invalidateCache(c.getAbsolutePath());
        }
    }

    /**
     * Does nothing when source and target are equal. Otherwise it copies into dir, rescans the
     * target path, then removes the source from disk and from the media store.
     */
    public static void moveFile(File fromFile, File dir) {
        if (!fromFile.equals(dir)) {
            Application context = AppConfig.app;
            if (!fromFile.equals(dir)) {
                FileUtils.copyFile(fromFile, dir, context);
                scanAndIndex(context, dir.getAbsolutePath());
            }
            deleteFile(AppConfig.app, fromFile.getAbsolutePath());
        }
    }

    /**
     * Queries by the numeric id concatenated into the selection; the DATA column holds the file
     * path.
     */
    private static String getImagePath(Context context, Long imageID) {

        String path = null;
        String[] imageOrientationColumns = {MediaStore.Images.Media.DATA};

        Cursor cur = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            imageOrientationColumns,
            "_id = " + imageID,
            null,
            null
        );
        try {
            if (cur.moveToFirst()){
                path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } finally {
            cur.close();
        }

        return path;
    }

    private static String getVideoPath(Context context, Long videoId){

        String path = null;
        String[] imageOrientationColumns = {MediaStore.Video.Media.DATA};

        Cursor cur = context.getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            imageOrientationColumns,
            "_id = " + videoId,
            null,
            null
        );
        try {
            if (cur.moveToFirst()){
                path = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
            }
        } finally {
            cur.close();
        }

        return path;
    }

    /**
     * Before overwriting DateTime, it copies the current DateTime into DateTimeOriginal if that
     * tag is empty, so the earlier date is kept. Errors are only logged, and the media store is
     * not rescanned here.
     */
    public static void writeExifDate(File ofile, Date date) {
        try {
            ExifInterface exifInterface = new ExifInterface(ofile.getAbsolutePath());
            if (exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL) == null) {
                String originalDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                if (originalDate != null) {
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, originalDate);
                }
            }
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifDateFormat().format(date));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the path's rows from both the images and videos tables, then the file itself, then
     * rescans the path so the store and the folder caches reflect the removal. Returns only
     * whether the file deletion succeeded.
     */
    public static boolean deleteFile(Context context, final String path) {
        boolean deleted = false;
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path});
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{path});

        deleted = FileUtils.deleteFile(new File(path), context);

        scanAndIndex(context, path);
        return deleted;
    }
}
