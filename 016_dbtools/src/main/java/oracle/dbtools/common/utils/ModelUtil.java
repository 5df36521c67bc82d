/*
 * Holds one static check and a private constructor, so it is used without instances.
 */
package oracle.dbtools.common.utils;

/**
 * Small checks on model values.
 */
public final class ModelUtil {

	private ModelUtil() {
	}

	/** True for a text with at least one character. */
	public static boolean hasLength(String s) {
		return s != null && !s.isEmpty();
	}
}
