/*
 * One call performs both steps: a logon that carries the new password, then an ordinary connection
 * through the caller's Reconnect callback.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Changes an expired password (ORA-28001) at log on and connects with the new one.
 */
public class ResetPasswordHelper {

	/** Connects to a URL with connection properties. */
	public interface Reconnect {
		Connection connect(String url, Properties props) throws SQLException;
	}

	/**
	 * Logs on giving the new password (the driver changes it during the logon), then connects
	 * again with it; the original error when the change is refused.
	 */
	public Connection resetAndReconnect(ScriptRunnerContext ctx, String user, String url, Properties props,
			String newPassword, SQLException original, Reconnect reconnect) throws SQLException {
		// Works on a copy, so the caller's properties never gain the new-password entry.
		Properties p = new Properties();
		if (props != null) {
			p.putAll(props);
		}
		p.setProperty("oracle.jdbc.newPassword", newPassword);
		// try-with-resources closes the connection used for the change at once; only the success
		// of the logon matters.
		try (Connection changed = java.sql.DriverManager.getConnection(url, p)) {
			ctx.write("Password changed\n");
		} catch (SQLException e) {
			// Any failure of the change rethrows the original logon error, and the new failure is
			// discarded.
			throw original;
		}
		Properties again = new Properties();
		again.putAll(p);
		// The second logon drops the change request and sends the new password as the ordinary
		// password property.
		again.remove("oracle.jdbc.newPassword");
		again.setProperty("password", newPassword);
		return reconnect.connect(url, again);
	}
}
