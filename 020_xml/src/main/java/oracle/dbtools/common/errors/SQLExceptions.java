/*
 * Walks a throwable's cause chain to find the first nonzero SQL vendor code.
 */
package oracle.dbtools.common.errors;

import java.sql.SQLException;

/**
 * SQL exception helpers.
 */
public final class SQLExceptions {
	private SQLExceptions() {
	}

	/**
	 * @return the vendor error code of the exception, or of the first exception in its chain that
	 *         has one; 0 when none has
	 */
	public static int getErrorCode(SQLException e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SQLException && ((SQLException) t).getErrorCode() != 0) {
				return ((SQLException) t).getErrorCode();
			}
			// Stops on a throwable that reports itself as its own cause, which would otherwise
			// loop forever.
			if (t.getCause() == t) {
				break;
			}
		}
		return 0;
	}
}
