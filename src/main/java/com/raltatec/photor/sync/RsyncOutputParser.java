/*
 * Turns a transfer process's output into SyncListener events for one device. A line starting with
 * >f or <f names the current file and sets isDownloading. Progress lines matching PROGRESS_PATTERN
 * then report percentages, and a progress line containing xfr completes the file. Error lines
 * about a failed connect or idle timeout set status. The exit line from OutputLogger.handleLine
 * then reports status through onPortEvent.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.SyncService.SyncListener;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RsyncOutputParser extends OutputLogger {
	private static final Pattern PROGRESS_PATTERN;
	private String deviceId;
	private String folderPath;
	private SyncListener listener;
	private String currentFile = null;
	/**
	 * Starting at Integer.MAX_VALUE keeps the overall percentage at 0 until a to-chk count
	 * arrives.
	 */
	private int totalFiles = Integer.MAX_VALUE;
	private boolean isDownloading;
	private int filesDone = 0;
	private String address;
	/**
	 * Stays 0 until set, so a connect failure recorded by logMessage wins over the exit code.
	 */
	private int status;

	public RsyncOutputParser(String folderPath, String deviceId, String address, SyncListener listener) {
		super("SYNC-CLIENT");
		this.deviceId = deviceId;
		this.listener = listener;
		this.address = address;
		this.folderPath = folderPath;
	}

	public final void reportExitCode(int code) {
		if (status == 0) {
			status = code == 0? SyncListener.Stage.FIRST : SyncListener.Stage.SECOND;
		}
		listener.onPortEvent(deviceId, address, status);
	}

	@Override
	protected final void logLine(String line) {
		if (line.startsWith(">f")) {
			isDownloading = false;
			// Skips the 12-character prefix so only the path remains.
			currentFile = line.substring(12);
		} else if (line.startsWith("<f")) {
			isDownloading = true;
			currentFile = line.substring(12);
		} else if (currentFile != null && line.contains("% ") && line.contains("/s ")) {
			Matcher matcher = PROGRESS_PATTERN.matcher(line);
			if (matcher.matches()) {
				String percent = matcher.group(2);
				String rate = matcher.group(3);
				if (matcher.group(4) != null) {
					final int filesLeft = Integer.parseInt(matcher.group(4));
					totalFiles = Integer.parseInt(matcher.group(5));
					// For to-chk=3/10, totalFiles is 10 and filesDone is 7, reported as 70.
					filesDone = totalFiles - filesLeft;
				}
				// Progress callbacks come only for >f files and never for .sync files.
				if (!isDownloading && !currentFile.endsWith(".sync")) {
					listener.onSyncRequest(deviceId, currentFile, percent, rate,
							String.valueOf(filesDone * 100 / totalFiles));
				}
				if (line.contains("xfr")) {
					int i = currentFile.indexOf(File.separatorChar);
					if (i >= 0) {
						if (currentFile.endsWith(".sync")) {
							if (!isDownloading) {
								int tries = 0;
								while (true) {
									try {
										try {
											// Makes up to three delete attempts 100 ms apart; an
											// interrupt during the regular wait ends the loop
											// early.
											if (tries >= 3 || new File(folderPath + File.separatorChar + currentFile).delete()) {
												break;
											}
											Thread.sleep(100);
										} catch (InterruptedException e) {
											break;
										} catch (Exception ignore) {
											Thread.sleep(100);
										}
									} catch (InterruptedException ignore) {
									}
									tries++;
								}
							} else {
								// Drops .sync and the preceding character, so album/.sync yields
								// album.
								final int len = currentFile.length() - 5 - 1;
								if (len > 0) {
									listener.onDeviceEvent(currentFile.substring(0, len), deviceId);
								}
							}
						} else if (isDownloading) {
							listener.onPeerEvent(currentFile, deviceId);
						} else {
							listener.onFileReceived(deviceId, new File(folderPath + File.separatorChar + currentFile), currentFile.substring(0, i), currentFile.substring(i + 1));
						}
					}
					// Clearing the file makes later progress lines go unreported until the next
					// file line.
					currentFile = null;
					isDownloading = false;
				}
			} else {
				SyncLog.logSevere("ERRRRRR", "Output didn't match the pattern");
			}
		} else {
			SyncLog.logInfo("SYNC-CLIENT", "Unhandled line: " + line);
		}
	}


	@Override
	protected final void logMessage(String line) {
		// These lines only set status and are not logged.
		if (line.contains("exited: Connect failed: ") || line.endsWith("exited: Connect failed: ")||line.endsWith("exited: Idle timeout")) {
			status = SyncListener.Stage.THIRD;
		} else {
			super.logMessage(line);
		}
	}

	static {
		// Groups hold bytes, percent, rate, then files left and total from the optional to-chk
		// part.
		PROGRESS_PATTERN = Pattern.compile("\\s+([\\d,]+)\\s+(\\d+)%\\s+(\\d+\\.\\d+\\w+/s)\\s+.+?(?:\\(xfr#\\d+, to-chk=(\\d+)/(\\d+)\\))?");
	}
}
