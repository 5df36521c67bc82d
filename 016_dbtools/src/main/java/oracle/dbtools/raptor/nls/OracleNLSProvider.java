/*
 * Overrides initConnection to issue one ALTER SESSION per accumulated setting, in map order.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * NLS settings of an Oracle session: each setting is applied with ALTER SESSION.
 */
public class OracleNLSProvider extends DefaultNLSProvider {

	public OracleNLSProvider(Connection conn) {
		super(conn);
	}

	@Override
	public void initConnection() {
		for (Map.Entry<String, String> e : defaults.entrySet()) {
			// Keys with anything but letters and underscores are skipped rather than executed.
			if (!e.getKey().matches("[A-Za-z_]+")) {
				continue;
			}
			try (Statement s = conn.createStatement()) {
				// Single quotes in the value are doubled to stay inside the literal. Values must
				// not be null, since replace is called on each.
				s.execute("ALTER SESSION SET " + e.getKey() + " = '" + e.getValue().replace("'", "''") + "'");
			} catch (SQLException ex) {
				// Each setting has its own statement, so a failure is logged and the remaining
				// settings are still applied.
				Logger.getLogger(OracleNLSProvider.class.getName()).log(Level.WARNING, ex.getMessage());
			}
		}
	}
}
