package com.raltatec.photor.sync;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.List;

public final class FileListBuilder {
	private Collection<String> paths;
	private URI root;

	/**
	 * Fills the given list with paths relative to root for everything under it. The root itself
	 * and paths ending in .sync are skipped.
	 */
	public FileListBuilder(File root, List<String> paths) {
		this.paths = paths;
		this.root = root.toURI();
		collect(root);
	}

	private void collect(File file) {
		if (!file.exists()) {
			// A path that does not exist is still listed.
			addEntry(file);
		} else if (file.isFile()) {
			addEntry(file);
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				collect(child);
			}
		} else {
			SyncLog.logSevere("ERRRR", "File: " + file.getAbsolutePath());
		}
	}

	private void addEntry(File file) {
		String path = root.relativize(file.toURI()).getPath();
		if (path.trim().isEmpty()) return;
		if (path.endsWith(".sync")) {
			 return;
		}
		paths.add(root.relativize(file.toURI()).getPath());
	}
}
