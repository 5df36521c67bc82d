/*
 * Gives shared factory objects for immutable maps, multi maps and lists. Each builder call returns
 * a new builder, and each empty call builds a new empty collection.
 */
package oracle.dbtools.common.immutables;

import java.util.Collections;

/**
 * Entry point to the immutable collections. The factories hand out raw builders so that a chain
 * such as <code>Immutables.maps().builder().add("k", "v").build()</code> can be assigned to any
 * map type.
 */
@SuppressWarnings("rawtypes")
public final class Immutables {
	/**
	 * The factories hold no state, so one instance of each serves every caller.
	 */
	private static final Maps MAPS = new Maps();
	private static final MultiMaps MULTI_MAPS = new MultiMaps();
	private static final Lists LISTS = new Lists();

	private Immutables() {
	}

	public static Maps maps() {
		return MAPS;
	}

	public static MultiMaps multiMaps() {
		return MULTI_MAPS;
	}

	public static Lists lists() {
		return LISTS;
	}

	public static final class Maps {
		public ImmutableMap.Builder builder() {
			return new ImmutableMap.Builder();
		}

		public ImmutableMap empty() {
			// A new empty map is built on every call; none is cached.
			return new ImmutableMap.Builder().build();
		}
	}

	public static final class MultiMaps {
		public ImmutableMultiMap.Builder builder() {
			return new ImmutableMultiMap.Builder();
		}

		public ImmutableMultiMap empty() {
			return new ImmutableMultiMap.Builder().build();
		}
	}

	public static final class Lists {
		public ImmutableCollection empty() {
			// Wraps an empty list, so the result has size 0 and refuses changes.
			return new ImmutableCollection<>(Collections.emptyList());
		}
	}
}
