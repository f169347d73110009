/*
 * Lazily created singleton holding a sorted, synchronized set of sync periods that starts with the
 * normal multiplier 5. isDue reports whether a timestamp falls on any period, and
 * WifiDirectManager's isExpired and isStale consult it. reset restores the single normal period.
 */
package com.raltatec.ourphotoalbum.wifid;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class SyncRateController {
	public enum SyncRate {
		fast(1), medium(2), normal(5);
		public int multiplier;
		private SyncRate(final int multiplier) {
			this.multiplier = multiplier;
		}
	}

	public Set<Integer> periods = Collections
			.synchronizedSet(new TreeSet<Integer>());
	public int currentPeriod;

	private SyncRateController() {
		periods.add(SyncRate.normal.multiplier);
		currentPeriod = SyncRate.normal.multiplier;
	}

	private static SyncRateController instance = null;

	public static synchronized SyncRateController getInstance() {
		if (instance == null) {
			instance = new SyncRateController();
		}
		return instance;
	}

	/**
	 * Returns true if the timestamp is a multiple of any of the registered
	 * periods.
	 */
	public final boolean isDue(final long timestamp) {
		for (final Integer period : this.periods) {
			// Example: periods {5} make 10 due and 12 not. A period of 0 would make this throw
			// ArithmeticException.
			if ((timestamp % period) == 0) {
				return true;
			}
		}
		return false;
	}

	public final void reset() {
		this.periods.clear();
		this.periods.add(SyncRate.normal.multiplier);
		this.currentPeriod = SyncRate.normal.multiplier;
	}
}
