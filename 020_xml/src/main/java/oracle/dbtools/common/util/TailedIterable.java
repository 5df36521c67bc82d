/*
 * Copies an iterable into a read-only list when built, so later changes to the source are not seen
 * and the tail is found in constant time.
 */
package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered sequence of values whose last value (its tail) can be had directly.
 */
public final class TailedIterable<T> implements Iterable<T> {
	private final List<T> values;

	public TailedIterable(Iterable<? extends T> values) {
		List<T> list = new ArrayList<>();
		// The source is iterated once, here; a null source throws.
		values.forEach(list::add);
		this.values = Collections.unmodifiableList(list);
	}

	/**
	 * @return the last value, or <code>null</code> when empty
	 */
	public T tail() {
		// Also returns null when the last value is itself null, so size tells empty apart.
		return values.isEmpty() ? null : values.get(values.size() - 1);
	}

	public int size() {
		return values.size();
	}

	@Override
	public Iterator<T> iterator() {
		return values.iterator();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
