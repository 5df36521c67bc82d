/*
 * Keeps object state as ordered string properties. JSON readers call the hooks to map keys to
 * internal names, to find or create nested objects, and to collect array scalars through
 * addJSONValue. The default hooks return null or do nothing, so a plain subclass stores every key
 * as is.
 */
package oracle.dbtools.crest.model;

import jakarta.json.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object whose state is a map of named string properties, filled from and written to JSON.
 * Subclasses name nested objects and collections through the hooks below.
 */
public abstract class PropertiesObject {

	/**
	 * Objects that keep fields beside the properties copy between the two through this.
	 */
	public interface PropsVarsSynch {
		void propsToVars();

		void varsToProps();
	}

	/**
	 * Insertion order is kept, so properties come out in the order they were set.
	 */
	protected final Map<String, String> properties = new LinkedHashMap<String, String>();

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String name, String value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/** Internal property name for a JSON key, or null when the key is used as is. */
	public String getInternalPropertyName(String jsonName) {
		return null;
	}

	/** Data type of a property, or null when it is a plain string. */
	public String getPropertyDataType(String name) {
		return null;
	}

	/** Nested object held under a property, or null. */
	public PropertiesObject getObjectForProperty(String name) {
		return null;
	}

	/** New child for a collection property, or null when the property holds no objects. */
	public PropertiesObject createObjectForCollection(String name) {
		return null;
	}

	public void addObject(String name, PropertiesObject object) {
	}

	/**
	 * A scalar member of a JSON array: the values are kept as a JSON array text in the property.
	 */
	public void addJSONValue(String name, JsonValue value) {
		String old = properties.get(name);
		// A missing value, or one not starting with "[", is replaced by a new one-element array,
		// and any earlier scalar is dropped.
		if (old == null || !old.startsWith("[")) {
			properties.put(name, "[" + value.toString() + "]");
		} else {
			// The closing bracket is cut off and the new value appended, with a comma only when
			// the old text is longer than "[]". "[1]" plus 2 gives "[1,2]", and "[]" plus 2 gives
			// "[2]". Strings keep their JSON quotes.
			properties.put(name, old.substring(0, old.length() - 1) + (old.length() > 2 ? "," : "") + value.toString() + "]");
		}
	}

	public void validate() {
	}
}
