package com.raltatec.ourphotoalbum.wifid;

import java.util.Set;

final class DevicesSupplier implements com.b.a.a.d {

	private static final DevicesSupplier INSTANCE = new DevicesSupplier();
	
	private DevicesSupplier() {
	}
	
	public static com.b.a.a.d getInstance() {
		return DevicesSupplier.INSTANCE;
	}
	
	@Override
	public final Set<String> a() {
		// Returns the current devicesToFind reference, so each call sees the latest refresh.
		return DeviceDiscovery.devicesToFind;
	}

}
