/*
 * A fluent JSON writer whose calls are chained. Objects and arrays are opened and closed with
 * matching start and end calls. Inside an object, a value follows either propertyName or comes in
 * one step through property. Every call returns the writer for chaining, and I/O failures surface
 * as IOException.
 */
package oracle.dbtools.plugin.api.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Writes a JSON text.
 */
public interface JSONWriter extends Closeable, Flushable {
	JSONWriter startObject() throws IOException;

	JSONWriter endObject() throws IOException;

	JSONWriter startArray() throws IOException;

	JSONWriter endArray() throws IOException;

	/**
	 * Writes the name of the property whose value comes next.
	 */
	JSONWriter propertyName(String name) throws IOException;

	/**
	 * Writes a property with a string value, <code>null</code> giving JSON null.
	 */
	JSONWriter property(String name, String value) throws IOException;

	/**
	 * Writes a string value, <code>null</code> giving JSON null.
	 */
	JSONWriter value(String value) throws IOException;

	JSONWriter value(Number value) throws IOException;

	JSONWriter value(boolean value) throws IOException;
}
