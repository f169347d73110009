/*
 * Factories for Collector instances used by Stream.collect: toList gathers elements into a new
 * ArrayList, and the private CollectorImpl holds the supplier, accumulator and optional finisher.
 * When the finisher is null, Stream.collect falls back to identity and returns the container
 * itself.
 */
package com.stream.core;

import com.stream.core.function.BiConsumer;
import com.stream.core.function.Function;
import com.stream.core.function.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * Static factory class for the collectors
 */
public final class Collectors {
    
    private static final Supplier<long[]> longPairSupplier = new Supplier<long[]>() {
		@Override
		public long[] get() {
			return new long[] { 0, 0 };
		}
    };

    private static final Supplier<double[]> doublePairSupplier = new Supplier<double[]>() {
		@Override
		public double[] get() {
			return new double[] { 0, 0 };
		}
    };
    
    /**
     * Each collect call gets a fresh list from the supplier, so one collector can be reused;
     * elements are appended in stream order, nulls included.
     */
    public static <T> Collector<T, ?, List<T>> toList() { 
		return new CollectorImpl<>(new Supplier<List<T>>() {
		    @Override
		    public List<T> get() {
		    	return new ArrayList<>();
		    }
		}, new BiConsumer<List<T>, T>() {
		    @Override
		    public void accept(final List<T> stream, final T elem) {
		    	stream.add(elem);
		    }
		});
    }
    

    /**
     * The unchecked cast is valid only when the container type is also the result type, as it is
     * with toList.
     */
    static <A, R> Function<A, R> identity() {
		return new Function<A, R>() {
		    @SuppressWarnings("unchecked")
		    @Override
		    public R apply(A value) {
		    	return (R) value;
		    }
		};
    }
    

    // //////////////////////////////////////////////////////////////////////////////////////
    // Helper class
    // //////////////////////////////////////////////////////////////////////////////////////

    private static final class CollectorImpl<T, A, R> implements Collector<T, A, R> {
		private final Supplier<A> supplier;
		private final BiConsumer<A, T> accumulator;
		private final Function<A, R> finisher;

		/**
		 * Leaves the finisher null, which tells Stream.collect that the container is the result.
		 */
		public CollectorImpl(final Supplier<A> supplier, final BiConsumer<A, T> accumulator) {
			this(supplier, accumulator, null);
		}

		private CollectorImpl(final Supplier<A> supplier, final BiConsumer<A, T> accumulator,
			final Function<A, R> finisher) {

			this.supplier = supplier;
			this.accumulator = accumulator;
			this.finisher = finisher;
		}

		@Override
		public Supplier<A> supplier() {
			return this.supplier;
		}

		@Override
		public BiConsumer<A, T> accumulator() {
			return this.accumulator;
		}

		@Override
		public Function<A, R> finisher() {
			return this.finisher;
		}
    }
}
