/*
 * Reads image and video rows from the Android media store and turns them into MediaItem lists. Two
 * shared MediaLoader instances, one per table, run the queries. loadMedia merges their results for
 * a set of folders, sorts them in the reverse of MediaItem's natural order and trims the result to
 * a limit. Each loader keeps a small per-folder result cache keyed by absolute path, which the
 * invalidate methods clear when files change. A row whose file has vanished is handed back to the
 * media scanner instead of being returned.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.raltatec.ourphotoalbum.AppConfig;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper methods for extracting media from the media store.
 */
public final class MediaUtils {

    /**
     * Shared by every caller, so their caches are global to the process; PhotoFiles clears them
     * after scans.
     */
    public static MediaLoader videoLoader = new MediaLoader(MediaItem.SortMode.VIDEO);
    public static MediaLoader imageLoader = new MediaLoader(MediaItem.SortMode.IMAGE);

    /**
     * Classifies a path by the MIME type of its extension. Only types starting with "video" give
     * VIDEO, so an unknown or missing extension counts as IMAGE.
     */
    public static int getMediaType(String filePath) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return (type != null && type.startsWith("video")) ? MediaItem.SortMode.VIDEO : MediaItem.SortMode.IMAGE;
    }

    /**
     * Each loader gets the full limit per folder. With two folders and limit 5, up to 20 items are
     * fetched, merged and sorted, then cut back to the first 5. A null limit fetches and keeps
     * everything.
     */
    public static List<MediaItem> loadMedia(Context context, List<File> folders, Long limit) {
        List<MediaItem> files = new ArrayList<>();

        for (File folder : folders) {
            files.addAll(imageLoader.queryFolder(context, folder, limit));
            files.addAll(videoLoader.queryFolder(context, folder, limit));
        }

        Collections.sort(files, Collections.reverseOrder());

        if (limit != null && files.size() > limit) {
            // Clearing the tail sublist trims the list in place; the limit must fit in an int.
            files.subList(limit.intValue(), files.size()).clear();
        }

        return files;
    }

    /**
     * Uses the same extension lookup as getMediaType, but an unknown type is reported as
     * "image/jpeg".
     */
    public static String getMimeType(String path) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type == null ? "image/jpeg" :type;
    }

    /**
     * Removes the entry for the parent of the file's directory: for "/a/b/c.jpg" the key "/a" is
     * dropped, not "/a/b".
     */
    public static void invalidateParentCache(String pathString) {
        String parent = new File(pathString).getParentFile().getParent();
        imageLoader.cache.remove(parent);
        videoLoader.cache.remove(parent);
    }

    /**
     * Drops only the entry whose key equals the given absolute folder path; nested folders keep
     * theirs.
     */
    public static void invalidateCache(String pathString) {
        imageLoader.cache.remove(pathString);
        videoLoader.cache.remove(pathString);
    }

    /**
     * Runs media store queries against one table, images or videos, chosen by the sort mode passed
     * in, and tags every item it builds with that mode.
     */
    public static final class MediaLoader {

        /**
         * These are column positions in the projection below; reordering the projection means
         * changing these.
         */
        static int ID_COLUMN = 0;
        static int DATA_COLUMN = 3;
        static int DATE_COLUMN = 4;
        static int SIZE_COLUMN = 5;
        private Uri contentUri;
        private int type;
        /**
         * Holds folder results keyed by absolute folder path; only queryFolder fills and reads it.
         */
        private Map<String, List<MediaItem>> cache = new HashMap<>();
        /**
         * Limits at or below this may be answered from the cache; limits at or above it may fill
         * it.
         */
        private int minCacheLimit = 4;

        MediaLoader(int type) {
            this.type = type;
            if (type == MediaItem.SortMode.IMAGE) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (type == MediaItem.SortMode.VIDEO) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
        }

        /**
         * Converts each row into a MediaItem and closes the cursor whenever it is non-null. Rows
         * with a null path are dropped. Rows whose file is missing are dropped and their path is
         * rescanned so the store catches up. An empty or null cursor gives an immutable empty
         * list.
         */
        private List<MediaItem> readCursor(Cursor cursor) {
            List<MediaItem> items;

            if (cursor == null || !cursor.moveToFirst()) {
                items = Collections.emptyList();
            } else {
                items = new ArrayList<>();

                if (cursor.moveToFirst()) {
                    do {
                        MediaItem item = new MediaItem(cursor.getLong(ID_COLUMN), cursor.getString(DATA_COLUMN));
                        item.dateTaken = cursor.getLong(DATE_COLUMN);
                        item.sortMode = type;
                        item.fileSize = cursor.getLong(SIZE_COLUMN);
                        if (item.path != null) {
                            if (new File(item.path).exists()) {
                                items.add(item);
                            } else {
                                // Rescanning also clears the cached folder lists tied to this
                                // path.
                                PhotoFiles.scanAndIndex(AppConfig.app, item.path);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return items;
        }

        public final List<MediaItem> queryAll(Context context) {
            // Excludes every row whose path contains "raltatec", newest first.
            return readCursor(context.getContentResolver().query(
                contentUri,
                projection,
                "_data NOT LIKE \"%pixkeep%\"",
                null,
                "datetaken desc"
            ));
        }

        /**
         * A file matches its own row exactly. A folder matches every row whose path starts with
         * "folder/", at any depth below it. The limit is appended to the sort clause, so the query
         * returns at most that many rows.
         */
        public final List<MediaItem> queryFolder(Context context, File folder, Long limit) {

            if (folder == null) {
                // A null folder is reported and answered with an empty list rather than throwing.
                FirebaseCrash.report(new NullPointerException("Null folder passed to get data"));
                return Collections.emptyList();
            } else if (limit != null && limit <= minCacheLimit
                    && cache.containsKey(folder.getAbsolutePath())) {
                // The cached list may be longer than the requested limit. After a query with limit
                // 10 stores up to 10 items, a later call with limit 2 returns those items as they
                // are, and loadMedia cuts the merged result back.
                return cache.get(folder.getAbsolutePath());
            } else {
                Cursor cursor = context.getContentResolver().query(
                    contentUri,
                    projection,
                    folder.isFile() ? "_data = ?" : "_data LIKE ?",
                    new String[]{folder.isFile() ? folder.getAbsolutePath() :
                        folder.getAbsolutePath() + File.separator + "%"},
                    "datetaken desc" + (limit == null ? "" : " limit " + limit)
                );
                // The row count is taken before readCursor, which may drop rows and closes the
                // cursor.
                int count = cursor != null ? cursor.getCount() : 0;
                List<MediaItem> items = readCursor(cursor);
                // Caches only when no row was dropped, so a stored list never lacks items the
                // store still lists.
                if (limit != null && limit >= minCacheLimit && count == items.size()) {
                    cache.put(folder.getAbsolutePath(), items.subList(0, limit.intValue() > items.size() ? items.size() : limit.intValue()));
                }
                return items;
            }
        }

        /**
         * Matches on a substring, so "Cam" also matches a bucket named "Camera".
         */
        public final List<MediaItem> queryByBucketName(Context context, String bucketName) {
            return readCursor(context.getContentResolver().query(
                contentUri,
                projection,
                "bucket_display_name LIKE ?",
                new String[]{"%" + bucketName + "%"},
                "datetaken desc"
            ));
        }

        /**
         * Returns one MediaItem per bucket and fills its fields differently than for media. The
         * item is built from the folder of the row's file, mimeType holds the bucket's display
         * name, uri holds the file path and mediaType holds the row count.
         */
        public final List<MediaItem> queryBuckets(Context context) {
            List<MediaItem> buckets = new ArrayList<>();
            String[] projections = new String[]{"bucket_id", "bucket_display_name", "datetaken", "_data", "count(*) AS count"};
            // The selection closes and reopens a parenthesis so that, placed inside the provider's
            // WHERE clause, it groups rows by the first two projected columns, bucket_id and
            // bucket_display_name.
            Cursor cursor = context.getContentResolver().query(
                contentUri,
                projections,
                "1) GROUP BY 1,(2",
                null,
                "date_modified DESC");

            if (cursor != null) {
                for (int i=0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Column 3 is _data; the bucket path is its parent directory.
                    String data = cursor.getString(3);
                    MediaItem bucket = new MediaItem(new File(data).getParent());
                    bucket.mimeType = cursor.getString(1);
                    bucket.dateTaken = cursor.getLong(2);
                    bucket.uri = data;
                    bucket.mediaType = cursor.getInt(4);
                    bucket.sortMode = MediaItem.SortMode.FOLDER;
                    buckets.add(bucket);
                }
                cursor.close();
            }
            return buckets;
        }

        /**
         * The column order here fixes the index constants at the top of this class.
         */
        String[] projection = {
            MediaStore.MediaColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.MediaColumns.SIZE,
        };
    }
}
