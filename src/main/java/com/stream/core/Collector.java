package com.stream.core;

import com.stream.core.function.BiConsumer;
import com.stream.core.function.Function;
import com.stream.core.function.Supplier;

/**
 * A mutable reduction operation that accumulates input elements into a mutable
 * result container, optionally transforming the accumulated result into a final
 * representation.
 */
public interface Collector<T, A, R> {

	/**
	 * Supplier returns the value of a new empty instance of the target mutable result container
	 */
	Supplier<A> supplier(); 

	/**
	 * Accumulation operation
	 */
	BiConsumer<A, T> accumulator();

	/**
	 * Finalizing transformation of the mutable intermediate container, or
	 * {@code null} if the container itself is the result.
	 */
	Function<A, R> finisher(); 
}
