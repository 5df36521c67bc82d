/*
 * Authenticates a database user by asking a callback handler for a name and password, then trying
 * to open a connection with them. Success returns the name; any failure returns null rather than
 * throwing.
 */
package oracle.dbtools.common.jdbc.auth;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jakarta.inject.Inject;

import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Checks database users' credentials by connecting with them.
 */
@Provides
public class JDBCAuthenticatedSchemas {
	@Inject
	public JDBCAuthenticatedSchemas() {
	}

	/**
	 * @return the user name when the credentials the handler gives open a connection to the
	 *         target's database, else <code>null</code>
	 */
	public String authenticate(DataSourceTarget target, CallbackHandler handler) {
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			// A handler that fails, or does not support these callbacks, counts as a failed
			// authentication.
			handler.handle(new Callback[] { name, password });
		} catch (IOException | UnsupportedCallbackException e) {
			return null;
		}
		if (name.getName() == null || password.getPassword() == null) {
			return null;
		}
		// Clearing the schema opens the connection without setting a current schema, so only the
		// credentials are tested. Try-with-resources closes the connection at once.
		try (Connection conn = target.modify().schema(null).build().getConnection(name.getName(),
				new String(password.getPassword()))) {
			return name.getName();
		} catch (SQLException | ConnectionPoolException e) {
			return null;
		} finally {
			// Wipes the password held by the callback whether or not the connection opened.
			password.clearPassword();
		}
	}
}
