package com.stream.core;

import com.stream.core.function.Function;

import java.util.Iterator;

/**
 * A minimal sequential stream over an {@link Iterator}.
 */
public final class Stream<T> {
    /**
     * Source of the stream elements
     */
    final Iterator<? extends T> source;

    /**
     * Creates a stream over the elements of the given {@link Iterable}
     */
    private Stream(final Iterable<? extends T> iterable) {
		// Wrapped lazily, so the iterable is only iterated once the stream is consumed.
		this(new IterableIterator<T>(iterable));
    }

    /**
     * Creates a stream over the given {@link Iterator}
     */
    private Stream(final Iterator<? extends T> iterator) {
		this.source = iterator;
    }

    /**
     * Returns a {@link Stream} for the given {@link Iterable}
     */
    public static <T> Stream<T> of(final Iterable<? extends T> iterable) {
    	// A null source is rejected here rather than failing later at the first hasNext.
    	if(iterable == null) {
    		throw new NullPointerException();
    	}
    	return new Stream<T>(iterable);
    }

    /**
     * Returns a new {@link Stream} whose elements are the results of applying
     * the mapper to the elements of this stream, computed lazily.
     */
    public <R> Stream<R> map(final Function<? super T, ? extends R> mapper) { 
		// The mapper runs once per element, only when that element is pulled. The mapped stream
		// reads from this stream's source, so consuming either one advances both.
		return new Stream<R>(new ComputingIterator<R>() {
		    @Override
		    public R compute() {
		    	return mapper.apply(source.next());
		    }
		    
			@Override
		    public boolean hasNext() {
		    	return source.hasNext();
		    }
		    
		});
    }

    
    /**
     * @return the result of reducing the remaining elements with the given collector
     */
    public <R, A> R collect(final Collector<? super T, A, R> collector) {    	
		// create the result container
		final A elem = collector.supplier().get();

		// accumulate elements
		while (source.hasNext()) {
		    // Consumes the source. A second collect on the same stream returns an empty container.
		    final T t = source.next();

		    collector.accumulator().accept(elem, t);
		}

		// finish, or return the container itself when there is no finisher
		return((collector.finisher() != null)
			? collector.finisher().apply(elem)
			: Collectors.<A, R> identity().apply(elem));
    }
}
