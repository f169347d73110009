/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package com.stream.core.function;

/**
 * Operation on one input value that returns no result.
 */
public interface Consumer<T> {
	void accept(T t);
}
