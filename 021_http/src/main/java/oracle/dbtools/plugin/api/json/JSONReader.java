/*
 * A pull reader over JSON tokens. Callers loop on hasNext before each next, and close the reader
 * when done.
 */
package oracle.dbtools.plugin.api.json;

import java.io.Closeable;

/**
 * Reads a JSON text token by token.
 */
public interface JSONReader extends Closeable {
	boolean hasNext();

	/**
	 * @throws java.util.NoSuchElementException at the end of the text
	 */
	JSONToken next();
}
