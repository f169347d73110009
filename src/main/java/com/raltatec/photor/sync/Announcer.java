/*
 * Contract for peer discovery: starting, announcing, broadcasting messages, and probing one
 * address.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.model.Device;

public interface Announcer {

	int announce();

	int start(DiscoveryListener discoveryListener, Device device, int port);

	void sendMessage(String message);

	void verifyAddress(String deviceId, String address);
}
