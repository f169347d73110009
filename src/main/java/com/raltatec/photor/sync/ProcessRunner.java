/*
 * Starts external commands and feeds their output, line by line, to an OutputLogger. stdout and
 * stderr are each read as UTF-8 on their own thread, with stderr lines flagged as errors.
 * runProcessWithLogger blocks until the process exits and both readers finish. It then hands the
 * logger an exit line.
 */
package com.raltatec.photor.sync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ProcessRunner {
    static Thread pipeOutput(final InputStream out, final OutputLogger outlLogger, final boolean isError) {
        Thread outThread = new Thread(new Runnable() {
            public final void run() {
                String line;
                try {
                    InputStreamReader strmIn = new InputStreamReader(out, StandardCharsets.UTF_8);
                    BufferedReader in = new BufferedReader(strmIn);
                    while ((line = in.readLine()) != null) {
                    	outlLogger.handleLine(isError,line);
                    }
                } catch (IOException e) {
                    SyncLog.logError("CMD", "Failed to read Syncthing's command line output", e);
                }
            }
        });
        outThread.start();
        return outThread;
    }

    public static void runProcess(ProcessBuilder pb) {
    	// The command's first element becomes the log tag.
    	OutputLogger logger = new OutputLogger(pb.command().get(0));
		runProcessWithLogger(pb,logger);
    }

    public static void runProcessWithLogger(ProcessBuilder pb,OutputLogger logger) {
		try {
			SyncLog.logInfo("CMD", "Starting: " + pb.command());
			Process p = pb.start();
			Thread out = pipeOutput(p.getInputStream(),logger,false);
			Thread err = pipeOutput(p.getErrorStream(),logger,true);
			int code = p.waitFor();
			// Joining the readers after waitFor makes every output line reach the logger before
			// the exit line does.
			out.join();
			err.join();
			if (code != 0) {
				logger.handleLine(true,"exit with code: " + code);
			} else {
				logger.handleLine(true,"exit with code: " + code);
			}
		} catch (IOException | InterruptedException e) {
			// A start failure or interruption is only printed, and the logger then never receives
			// an exit line.
			e.printStackTrace();
		}
	}
}
