/*
 * Gives the shared empty map from Collections, typed for the caller.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.Map;

public final class Maps {
	private Maps() {
	}

	/**
	 * @return an empty map that cannot be modified
	 */
	public static <K, V> Map<K, V> empty() {
		return Collections.emptyMap();
	}
}
