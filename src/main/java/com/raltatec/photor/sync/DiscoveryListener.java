/*
 * Callbacks for a discovered peer and for a peer's broadcast message.
 */
package com.raltatec.photor.sync;

public interface DiscoveryListener {
	void onDeviceFound(Announcer dis, String deviceId, String address);

	void onDeviceMessage(String sourceId, String payload);
}
