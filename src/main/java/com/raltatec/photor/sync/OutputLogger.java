/*
 * Routes lines from a child process to SyncLog under one tag; subclasses override logLine,
 * logMessage and reportExitCode to act on them.
 */
package com.raltatec.photor.sync;

public class OutputLogger {
	private String tag;
	public OutputLogger(String tag) {
		this.tag = tag;
	}

	protected void reportExitCode(int code) {
		if (code != 0) {
			SyncLog.logSevere(tag,"exit with code: " + code);
		}
	}

	protected void logLine(String line) {
		SyncLog.logInfo(tag,line);
	}

	public final void handleLine(boolean isError, String line) {
		// The prefix is 16 characters long, so exit with code: 3 yields 3.
		if (line.startsWith("exit with code: ")) {
			logMessage(line);
			reportExitCode(Integer.parseInt(line.substring(16)));
		} else if (isError) {
			logMessage(line);
		} else {
			logLine(line);
		}
	}

	protected void logMessage(String line) { SyncLog.logInfo(tag,line);
	}
}
