/*
 * Converts a value to display text, reading a Clob through its character stream and cutting the
 * result to a length limit.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Text of large values for display: the first characters of a CLOB (LONG setting), else the
 * value's text.
 */
public final class DataTypesUtil {

	private DataTypesUtil() {
	}

	public static String stringValue(Object value, Connection conn) {
		// Integer.MAX_VALUE means the whole text.
		return stringValue(value, conn, Integer.MAX_VALUE);
	}

	/** At most size characters. */
	public static String stringValue(Object value, Connection conn, int size) {
		if (value == null) {
			return null;
		}
		String s;
		if (value instanceof Clob) {
			try (Reader r = ((Clob) value).getCharacterStream()) {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				// Reads in 4096-character chunks until at least size characters are held or the
				// stream ends. With size 10, one read may bring 4096, which is cut below. Size 0
				// reads nothing.
				for (int n; sb.length() < size && (n = r.read(buf)) > 0;) {
					sb.append(buf, 0, n);
				}
				s = sb.toString();
			} catch (SQLException | IOException e) {
				// On a read failure the exception's message is returned in place of the value.
				return e.getMessage();
			}
		} else {
			s = value.toString();
		}
		// size must not be negative, or substring throws.
		return s.length() > size ? s.substring(0, size) : s;
	}
}
