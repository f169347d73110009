/*
 * Describes one image or video by path, URI, media id and capture time, and orders items by the
 * first of those keys set on both sides. Equality compares paths while hashCode uses the URI,
 * which stays consistent because the path constructors derive the URI from the path.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.os.Environment;

public final class MediaItem implements Comparable<MediaItem> {

	/**
	 * Defines sort modes
	 */
	public static final class SortMode {
		public static final int IMAGE = 1;
		public static final int VIDEO = 2;
		public static final int FOLDER = 3;
		public static final int ALBUM = 4;
		private static final int[] ALL_MODES = { IMAGE, VIDEO, FOLDER, ALBUM };

		public static int[] values() {
			// Returns a copy so callers cannot alter the shared array.
			return ALL_MODES.clone();
		}

		protected SortMode() {
		}

	}

	public static MediaItem fromUri(String uri) {
		MediaItem media = new MediaItem();
		media.uri = uri;
		return media;
	}

	public Long dateTaken;

	public String mimeType;
	public int mediaType = 1;
	public Long fileSize;
	public String path;
	public String uri;
	public Long mediaId;
	public int sortMode = SortMode.IMAGE;

	public MediaItem(Long id, String path2) {
		this(path2);
		mediaId = id;
	}

	public MediaItem(String path2) {
		path = path2;
		uri = "file://" + path2;
	}

	private MediaItem() {

	}

	// Compares by the first key pair where both values are set
	public final int compareByKeys(MediaItem mediaItem) {
		int comp = 0;
		// Keys come in pairs, this item's value then the other's; the order dateTaken, mediaId,
		// path, uri sets their priority.
		Comparable[] arr = new Comparable[] { dateTaken, mediaItem.dateTaken, mediaId, mediaItem.mediaId,
				path, mediaItem.path, uri, mediaItem.uri };
		for (int idx = 0; idx < arr.length; idx += 2) {
			Comparable c1 = arr[idx];
			Comparable c2 = arr[idx + 1];

			// A pair with a null on either side is skipped, so an item lacking dateTaken is
			// compared by mediaId; if no pair is complete, the result is 0.
			if (c1 == null || c2 == null)
				continue;
			comp = c1.compareTo(c2);
			break;
		}
		return comp;
	}

	public final boolean isOnExternalStorage() {
		return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public final String getKeyedUri() {
		// The capture time is appended as-is, so a null dateTaken adds the text "null".
		return uri + dateTaken;
	}

	@Override
	public final int compareTo(MediaItem another) {
		return compareByKeys(another);
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof MediaItem))
			return false;
		return path.equals(((MediaItem) o).path);
	}

	@Override
	public final int hashCode() {
		return uri.hashCode();
	}

	@Override
	public final String toString() {
		return uri;
	}
}
