/*
 * Waits for a process and the threads reading its output, then logs the exit code at severe level
 * whatever its value.
 */
package com.raltatec.photor.sync;

final class ProcessWaiter implements Runnable {
	final Process process;
	final Thread stdout, stderr;

	ProcessWaiter(Process process, Thread stdout, Thread stderr) {
		this.process = process;
		this.stdout = stdout;
		this.stderr = stderr;
	}

	public final void run() {
		try {
			int code = process.waitFor();
			stdout.join();
			stderr.join();
			SyncLog.logSevere("CMD", "Exitted with code: " + code);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
