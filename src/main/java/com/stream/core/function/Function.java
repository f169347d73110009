/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package com.stream.core.function;

/**
 * Function that takes one argument and produces a result.
 */
public interface Function<T, R> {
	R apply(T t);
}
