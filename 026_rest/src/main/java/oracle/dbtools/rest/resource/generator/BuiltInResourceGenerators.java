/*
 * Holds the source type strings of the built-in generators and a test for the object kind.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.Locale;

/**
 * The source types of the generators the product has, as stored with handlers.
 */
public final class BuiltInResourceGenerators {
	private BuiltInResourceGenerators() {
	}

	/** a query whose rows are a collection */
	public static final String COLLECTION_FEED = "json/collection";
	/** a query whose single row is an item */
	public static final String COLLECTION_ITEM = "json/item";
	/** a database object exposed whole (table or view) */
	public static final String OBJECT = "json/object";

	/**
	 * @return whether the source type exposes a database object (tables and views made REST enabled)
	 */
	public static boolean isObjectGenerator(String sourceType) {
		// Compared by prefix after lower-casing, so "JSON/Object" counts, as does any type that
		// starts with json/object; null gives false.
		return sourceType != null && sourceType.toLowerCase(Locale.ROOT).startsWith(OBJECT);
	}
}
