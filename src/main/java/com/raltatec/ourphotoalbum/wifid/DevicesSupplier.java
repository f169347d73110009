/*
 * Singleton Supplier whose get returns DeviceDiscovery's current devicesToFind, so each call sees
 * whichever set was last installed there.
 */
package com.raltatec.ourphotoalbum.wifid;

import com.stream.core.function.Supplier;

import java.util.Set;

final class DevicesSupplier implements Supplier<Set<String>> {

	private static final DevicesSupplier INSTANCE = new DevicesSupplier();
	
	private DevicesSupplier() {
	}
	
	public static Supplier<Set<String>> getInstance() {
		return DevicesSupplier.INSTANCE;
	}
	
	@Override
	public final Set<String> get() {
		return DeviceDiscovery.devicesToFind;
	}

}
