package com.stream.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A basic {@link Iterator} which only requires implementing a
 * {@link #compute()} method by subclasses
 */
abstract class ComputingIterator<T> implements Iterator<T> {

	@Override
	public T next() {
		// Checking first makes a call past the end throw NoSuchElementException, as Iterator
		// requires, instead of calling compute on an exhausted source.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return compute();
	}
	
	/**
	 * Computes the next element; only called when {@link #hasNext()} is {@code true}.
	 * @return the next element
	 */
	public abstract T compute();

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove not supported");
	}

}
