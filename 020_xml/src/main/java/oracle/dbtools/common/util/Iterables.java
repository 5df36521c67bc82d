/*
 * Static helpers that walk Iterables, most of them taking a null Iterable as an empty sequence.
 */
package oracle.dbtools.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

/**
 * Iterable helpers.
 */
public final class Iterables {
	private Iterables() {
	}

	/**
	 * Adds every value to the collection.
	 */
	public static <T> void add(Collection<T> collection, Iterable<? extends T> values) {
		if (values != null) {
			for (T value : values) {
				collection.add(value);
			}
		}
	}

	@SafeVarargs
	public static <T> Iterable<T> iterable(T... values) {
		// Arrays.asList is backed by the array, so later changes to values show through.
		return values == null ? Collections.emptyList() : Arrays.asList(values);
	}

	/**
	 * @return the first value, or <code>null</code> when there is none
	 */
	public static <T> T first(Iterable<T> values) {
		if (values == null) {
			return null;
		}
		Iterator<T> i = values.iterator();
		return i.hasNext() ? i.next() : null;
	}

	/**
	 * @return the values after the first
	 */
	public static <T> Iterable<T> subsequent(Iterable<T> values) {
		// Each iteration starts a fresh iterator and skips one value, so the result can be
		// iterated again; values must not be null.
		return () -> {
			Iterator<T> i = values.iterator();
			if (i.hasNext()) {
				i.next();
			}
			return i;
		};
	}

	/**
	 * @return whether both hold equal values in the same order
	 */
	public static boolean equals(Iterable<?> a, Iterable<?> b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		Iterator<?> i = a.iterator();
		Iterator<?> j = b.iterator();
		// Stops at the first difference or when either side ends; [1,2] against [1,2,3] matches up
		// to 2, then b has more left, so false.
		while (i.hasNext() && j.hasNext()) {
			if (!Objects.equals(i.next(), j.next())) {
				return false;
			}
		}
		return !i.hasNext() && !j.hasNext();
	}
}
