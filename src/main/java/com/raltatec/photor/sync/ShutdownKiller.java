/*
 * Thread that destroys the given process when run.
 */
package com.raltatec.photor.sync;

final class ShutdownKiller extends Thread {
	final Process process;

	ShutdownKiller(Process process) { this.process = process; }

	public final void run() {
		process.destroy();
	}
}
