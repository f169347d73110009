/*
 * Singleton bus subscriber that DeviceDiscovery registers for TripAction events in its static
 * block. A syncStatusChanged action rebuilds the devices to find, and every other action is
 * ignored.
 */
package com.raltatec.ourphotoalbum.wifid;

import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.events.TripAction;

final class SyncStatusListener implements EventBus.TypedSubscriber {
	private static final SyncStatusListener INSTANCE = new SyncStatusListener();
	private SyncStatusListener() {
		
	}
	
	public static EventBus.TypedSubscriber getInstance() {
		return INSTANCE;
	}

	@Override
	public final void onEvent(final String type, Event ev) {
		TripAction action = (TripAction)ev;
		if (action == TripAction.syncStatusChanged) {
			DeviceDiscovery.refreshDevices();
		}
	}
}
