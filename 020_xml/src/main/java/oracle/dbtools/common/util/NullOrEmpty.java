/*
 * Overloads that treat null and zero-length values alike; Java picks the most specific overload,
 * so a List uses the Collection test.
 */
package oracle.dbtools.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Tests for values that are <code>null</code> or hold nothing.
 */
public final class NullOrEmpty {
	private NullOrEmpty() {
	}

	public static boolean nullOrEmpty(CharSequence text) {
		// Whitespace counts as content, so a single space is not empty.
		return text == null || text.length() == 0;
	}

	public static boolean nullOrEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean nullOrEmpty(Map<?, ?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean nullOrEmpty(Object[] values) {
		return values == null || values.length == 0;
	}

	public static boolean nullOrEmpty(Iterable<?> values) {
		// Opens an iterator to test, which uses up an Iterable that can be iterated only once.
		return values == null || !values.iterator().hasNext();
	}
}
