/*
 * Streams a Clob's characters and ties freeing the Clob to closing the reader.
 */
package oracle.dbtools.common.jdbc;

import java.io.FilterReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Reads the text of a character large object; closing it frees the object.
 */
public class ClobReader extends FilterReader {
	private final Clob clob;

	public ClobReader(Clob clob) throws SQLException {
		super(clob.getCharacterStream());
		this.clob = clob;
	}

	@Override
	public void close() throws IOException {
		// The finally block frees the Clob even when closing the stream fails. A failure to free
		// is rethrown as an IOException.
		try {
			super.close();
		} finally {
			try {
				clob.free();
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
	}
}
