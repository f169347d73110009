/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package com.stream.core.function;

/**
 * Supplier of results.
 */
public interface Supplier<T> {
	T get();
}
