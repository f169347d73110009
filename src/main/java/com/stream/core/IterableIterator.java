package com.stream.core;

import java.util.Iterator;

/**
 * An {@link Iterator} implementation delegating calls to an {@link Iterator} returned from an {@link Iterable}.
 * The iterator is obtained lazily on first use.
 */
final class IterableIterator<T> implements Iterator<T> {
    /**
     * Iterator obtained from {@link #iterable}, or {@code null} until first use
     */
    private Iterator<? extends T> iterator;
    /**
     * {@link Iterable} the elements come from
     */
    private final Iterable<? extends T> iterable;
  
    public IterableIterator(final Iterable<? extends T> iterable) {
    	this.iterable = iterable;
    }
  
    /**
     * Obtains the iterator from the underlying {@link Iterable} if not done yet.
     */
    private void initIterator() {
    	// The iterable's iterator() is called at most once, on the first hasNext, next or remove,
    	// so building a stream does not touch the source.
    	if (this.iterator == null) {
    		this.iterator = this.iterable.iterator();
    	}
    }
 
    public boolean hasNext() {
    	this.initIterator();
    	
    	return this.iterator.hasNext();
    }
  
    public T next() {
    	this.initIterator();
    	
    	return this.iterator.next();
    }
  
    public void remove() {
    	this.initIterator();
    	
    	this.iterator.remove();
    }
}
