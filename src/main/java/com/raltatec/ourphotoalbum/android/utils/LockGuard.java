/*
 * Lets a Lock be held through try-with-resources. acquire waits up to 180 seconds and throws
 * MessageException on timeout or interruption; close releases the lock.
 */
package com.raltatec.ourphotoalbum.android.utils;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import com.raltatec.ourphotoalbum.android.utils.a.MessageException;

public final class LockGuard implements Closeable {

	public static LockGuard acquire(final Lock l) {
		boolean lockAcquired = false;
		try {
			// A timed tryLock returns false instead of blocking forever while the lock stays held.
			lockAcquired = l.tryLock(180L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new MessageException("", e);
		}
		if (lockAcquired) {
			return new LockGuard(l);
		}
		
		throw new MessageException("");
	}

	private final Lock lock;

	private LockGuard(Lock mLock) {
		lock = mLock;
	}

	@Override
	public final void close() {
		lock.unlock();
	}

}
