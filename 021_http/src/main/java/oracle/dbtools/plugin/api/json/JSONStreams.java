/*
 * A factory for JSON readers over a string and for JSON writers over a character writer or a byte
 * stream.
 */
package oracle.dbtools.plugin.api.json;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Makes JSON readers and writers.
 */
public interface JSONStreams {
	JSONReader jsonReader(String text);

	JSONWriter jsonWriter(Writer writer);

	/**
	 * A writer of UTF-8 JSON.
	 */
	JSONWriter jsonWriter(OutputStream stream);
}
