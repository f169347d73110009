/*
 * Per-file record keyed by trip, owner and file name; the inSync and oosSync sets stay null until
 * a caller assigns them, and toString prints them as they are.
 */
package com.raltatec.ourphotoalbum.db.model;

import java.util.HashSet;

public class SyncFile {

	public SyncFile(String tripId, String owner, String fileName) {
		this.tripId = tripId;
		this.owner = owner;
		this.fileName = fileName;
	}
	public String fileName;
	public HashSet<String> inSync;
	public HashSet<String> oosSync;
	public boolean need;
	public String tripId;
	public String owner;
	public String toString() {
		return "SyncFile{" + tripId + ", " + owner + ", " + fileName + ", need=" + need + ", inSync=" + inSync + ", oosSync=" + oosSync + '}';
	}
}
