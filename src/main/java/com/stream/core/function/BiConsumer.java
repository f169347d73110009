/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package com.stream.core.function;

/**
 * Operation on two input values that returns no result.
 */
public interface BiConsumer<T, U> {
	void accept(T t, U u);
}
