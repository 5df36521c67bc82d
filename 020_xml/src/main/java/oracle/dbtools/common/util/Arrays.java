/*
 * Static helpers that join arrays into one and turn elements into ordered, read-only sets.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Array helpers.
 */
public final class Arrays {
	private Arrays() {
	}

	/**
	 * @return one array holding the elements of each array in turn
	 */
	@SafeVarargs
	public static <T> T[] flatten(T[]... arrays) {
		int length = 0;
		for (T[] array : arrays) {
			length += array == null ? 0 : array.length;
		}
		// copyOf on the first array gives the result its runtime element type, so arrays[0] must
		// not be null; e.g. flatten({a,b}, null, {c}) gives {a,b,c}.
		T[] all = java.util.Arrays.copyOf(arrays[0], length);
		int at = 0;
		for (T[] array : arrays) {
			if (array != null) {
				System.arraycopy(array, 0, all, at, array.length);
				at += array.length;
			}
		}
		return all;
	}

	/**
	 * @return the elements as a set that keeps their order and cannot be modified
	 */
	@SafeVarargs
	public static <T> Set<T> asSet(T... elements) {
		// Duplicates keep their first position: asSet(b, a, b) iterates b, then a.
		return Collections.unmodifiableSet(new LinkedHashSet<>(java.util.Arrays.asList(elements)));
	}
}
