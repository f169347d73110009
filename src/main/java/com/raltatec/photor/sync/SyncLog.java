/*
 * Static helpers that send tagged messages to java.util.logging at one fixed level each. The tag
 * serves as the logger name, so each tag can be configured separately; logError also attaches the
 * throwable.
 */
package com.raltatec.photor.sync;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SyncLog {
	public static void logConfig(String tag, String message) {
		Logger.getLogger(tag).log(Level.CONFIG, message);
	}

	public static void logError(String tag, String message, Throwable error) {
		Logger.getLogger(tag).log(Level.SEVERE, message, error);
	}

	public static void logSevere(String tag, String message) {
		Logger.getLogger(tag).log(Level.SEVERE, message);
	}

	public static void logInfo(String tag, String message) {
		Logger.getLogger(tag).log(Level.INFO, message);
	}

	public static void logFine(String tag, String message) {
		Logger.getLogger(tag).log(Level.FINE, message);
	}
}
