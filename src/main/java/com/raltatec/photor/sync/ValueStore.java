/*
 * Looks up serializable values by string key, optionally with a fallback.
 */
package com.raltatec.photor.sync;

import java.io.Serializable;

public interface ValueStore<T extends Serializable> {
	T get(String key);

	T getOrDefault(String key, T defaultValue);
}
