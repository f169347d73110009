/*
 * Reads new lines appended to per-device event log files and turns each recognised line into a
 * SyncListener callback. processFileUpdates keeps a SyncStatus per file name that holds the last
 * line read and two flags. These flags let overlapping calls for one file collapse into a single
 * reading pass, which repeats until no new request has arrived. When the last line read reports a
 * disconnect, the file is queued in tempFiles and a timer deletes every queued file ten seconds
 * later. A later reading of that file removes it from the queue.
 */
package com.raltatec.photor.sync;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class FileChangeTracker {
	/**
	 * Keyed by file name; its own monitor guards only lookup and insertion.
	 */
	private Map<String, SyncStatus> fileStates;
	private SyncService.SyncListener listener;
	private String folderPath;
	/**
	 * Files waiting for deletion, shared between reader calls and the DeletionTask timer thread.
	 */
	Set<File> tempFiles = Collections.synchronizedSet(new HashSet<>());
	private Timer timer;

	public FileChangeTracker(SyncService.SyncListener listener, String folderPath) {
		this.listener = listener;
		this.fileStates = new HashMap<>();
		this.folderPath = folderPath;
	}

	final class DeletionTask extends TimerTask {
		public final void run() {
			Set<File> toDelete = new HashSet<>(tempFiles);
			tempFiles.clear();
			// Cancels and clears the timer before deleting, so a disconnect arriving after this
			// run can schedule a fresh one.
			scheduleCleanup(false);
			for (File file : toDelete) {
				try {
					// Delete failures are ignored and the file is not queued again.
					file.delete();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns 1 when any pass got exactly 200 lines from SystemUtil.tailLines, otherwise 0.
	 */
	public final int processFileUpdates(File picked) {
		boolean disconnect = false;
		int reachedMax = 0;
		SyncStatus status;
		// Only the map access is locked. The pending and reread flags coordinate overlapping calls
		// for the same file.
		synchronized (fileStates) {
			status = fileStates.get(picked.getName());
			if (status == null) {
				status = new SyncStatus();
				fileStates.put(picked.getName(), status);
			}
		}
		if (status.pending) {
			//just set the update flag, the running pass will re-read
			status.reread = true;
			tempFiles.remove(picked);
		} else {
			status.pending = true;
			String lastLine = status.lastLine;
			// Repeats while another call set reread during the pass, so lines written meanwhile are
			// read before pending is cleared.
			do {
				status.reread = false;
				//get the missing lines
				List<String> result = SystemUtil.tailLines(picked, lastLine);
				for (String line : result) {
					lastLine = line;
					// The device id is the file name with dashes turned into colons, so AB-CD
					// becomes AB:CD.
					String id = picked.getName().replace('-', ':');
					//The following block will parse the FS event lines and will invoke listener
					if (line.endsWith(" connected")) {
						listener.onMessage(id);
					} else if (line.endsWith(" disconnected")) {
						listener.onClosed(id);
						disconnect = true;
						// Skipping the reset below leaves disconnect true only when this is the
						// last line read.
						continue;
					} else if (line.contains("<f+++++++++ ")) {
						// The marker is 12 characters long, so the rest of the line is the file
						// path.
						String fName = line.substring(line.indexOf("<f" +
								"+++++++++ ") + 12);
						final int flen = fName.length();
						if (fName.endsWith(".sync")) {
							// Strips .sync and the character before it, so album/.sync (length 11)
							// gives album; names of six characters or fewer are skipped.
							if (flen - 5 - 1 > 0) {
								listener.onDeviceEvent(
										fName.substring(0, flen - 5 - 1), id);
							}
						} else {
							listener.onPeerEvent(fName, id);
						}
					} else if (line.contains("<f..t......")) {
						String fName = line.substring(line.indexOf("<f..t...... ") + 12);
						final int flen = fName.length();
						if (fName.endsWith(".sync")) {
							if (flen - 5 - 1 > 0) {
								listener.onDeviceEvent(
										fName.substring(0, flen - 5 - 1), id);
							}
						}
					} else if (line.endsWith(" synchronised")) {
						listener.onError(id);
					} else if (line.contains(">f")) {
						// Skips 12 characters from the >f marker; only paths containing a
						// separator are reported, split into folder and file name.
						String fName = line.substring(line.indexOf(">f") + 12);
						final int i = fName.indexOf(File.separatorChar);
						if (i >= 0) {
							listener.onFileReceived(id, new File(folderPath + File.separatorChar + fName), fName.substring(0, i),
									fName.substring(i + 1));
						}
					}
					disconnect = false;
				}
				if (result.size() == 200) {
					reachedMax = 1;
				}
				status.lastLine = lastLine;
			} while (status.reread);
			if (disconnect) {
				tempFiles.add(picked);
				scheduleCleanup(true);
			} else {
				tempFiles.remove(picked);
			}
			status.pending = false;
		}
		return reachedMax;
	}

	/**
	 * Synchronized so at most one timer exists; enabling does nothing while a timer is pending or
	 * the queue is empty, and disabling cancels it.
	 */
	final synchronized void scheduleCleanup(boolean isEnable) {
		if (isEnable) {
			if (timer == null && !tempFiles.isEmpty()) {
				timer = new Timer();
				timer.schedule(new DeletionTask(), 10000);
			}
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}
}
