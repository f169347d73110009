/*
 * SyncListener decorator that passes every callback unchanged to a delegate and also records
 * received files. Whenever the delegate accepts a file in onFileReceived, a line made of the
 * folder id, a separator and the file name is appended to a log file. The file therefore
 * accumulates one entry per accepted file across runs.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.SyncService.SyncListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class RecordingSyncListener implements SyncService.SyncListener {
	private String label;
	private File logFile;
	private SyncListener delegate;

	public RecordingSyncListener(String label,String fileName, SyncListener listener) {
		delegate = listener;
		// Nothing is created on disk here; the first successful append creates the file.
		logFile = new File(fileName);
		this.label = label;
	}

	@Override public final void onMessage(String deviceId) {
		delegate.onMessage(deviceId);
	}

	@Override public final void onFileEvent(String folderPath, FileChangeTracker tracker) {
		delegate.onFileEvent(folderPath,tracker);
	}

	@Override public final void onPeerEvent(String path, String deviceId) {
		delegate.onPeerEvent(path, deviceId);
	}

	@Override public final void onPortEvent(String deviceId, String address, int stage) {
		delegate.onPortEvent(deviceId,address,stage);
	}

	@Override public final void onSyncRequest(String deviceId,
			String filePath, String filePercent, String rate, String overallPercent) {
		delegate.onSyncRequest(deviceId,filePath,filePercent,rate,overallPercent);
	}

	@Override public final boolean onFileReceived(String deviceId, File file, String folderId,String fileName) {
		// The delegate decides first, and nothing is recorded when it returns false.
		boolean isReceived = delegate.onFileReceived(deviceId,file,folderId,fileName);
		if (isReceived) {
			try {
				// Append mode keeps earlier entries, and a writer is opened and closed for each
				// record.
				FileWriter fw = new FileWriter(logFile,true);
				fw.append(folderId + File.separator + fileName + "\n");
				fw.close();
			} catch (IOException e) {
				// A write failure is printed but does not change the returned result.
				e.printStackTrace();
			}
		}
		return isReceived;
	}

	@Override public final void onError(String deviceId) {
		delegate.onError(deviceId);
	}

	@Override public final void onDeviceEvent(String folder, String deviceId) {
		delegate.onDeviceEvent(folder,deviceId);
	}

	@Override public final void onClosed(String deviceId) {
		delegate.onClosed(deviceId);
	}
}
