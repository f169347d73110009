/*
 * Orders map keys by their Integer values, largest first, for ranking devices in refreshDevices.
 */
package com.raltatec.ourphotoalbum.wifid;

import java.util.Comparator;
import java.util.Map;

final class MapValueComparator implements Comparator {
	private final Map counts;

	private MapValueComparator(final Map counts) {
		this.counts = counts;
	}

	public static Comparator create(final Map m) {
		return new MapValueComparator(m);
	}

	@Override
	public final int compare(final Object o1, final Object o2) {
		final Integer i1 = (Integer) counts.get(o1);
		final Integer i2 = (Integer) counts.get(o2);
		// Example: values 5 and 2 return 2 - 5 = -3, so the key with 5 sorts first.
		return i2 - i1;
	}
}
