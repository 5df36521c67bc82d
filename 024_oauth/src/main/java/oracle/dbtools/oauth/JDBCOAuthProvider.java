/*
 * Serves every call through the one injected connection. checkORDSAvailable probes that both
 * tables exist, getClientFromIdentifier looks up a client row, and revokeToken deletes a token row
 * and commits. Driver failures are turned into HTTP error responses.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The OAuth store in the database of the request's pool: the tables <code>OAUTH_CLIENTS</code>
 * and <code>OAUTH_TOKENS</code> of <code>oracle/dbtools/oauth/oauth_schema.sql</code> in the
 * pool user's schema.
 */
@Provides(OAuthProvider.class)
public class JDBCOAuthProvider implements OAuthProvider {
	private final Connection conn;

	@Inject
	public JDBCOAuthProvider(Connection conn) {
		this.conn = conn;
	}

	/**
	 * @throws ServiceUnavailableException (503) when the pool's schema has no OAuth store
	 */
	@Override
	public void checkORDSAvailable() {
		// The condition 1 = 0 returns no rows but still makes the database resolve both table
		// names, so a missing table fails here; any SQLException, not only a missing table,
		// becomes a 503.
		try (PreparedStatement ps = conn.prepareStatement("select 1 from oauth_clients, oauth_tokens where 1 = 0")) {
			ps.executeQuery().close();
		} catch (SQLException e) {
			throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, e, Reason.reason("oauth",
					Translatables.notTranslatable("The pool's schema has no OAuth store (oauth_schema.sql): " + e.getMessage())));
		}
	}

	@Override
	public OAuthClient getClientFromIdentifier(String identifier, HttpServletRequest request) {
		try (PreparedStatement ps = conn.prepareStatement("select client_id from oauth_clients where client_id = ?")) {
			ps.setString(1, identifier);
			try (ResultSet rs = ps.executeQuery()) {
				// An unknown identifier answers 403 access_denied.
				if (!rs.next()) {
					throw OAuthException.accessDenied();
				}
				String clientId = rs.getString(1);
				// The client is a lambda over the stored id, since OAuthClient has a single
				// method.
				return () -> clientId;
			}
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
	}

	/**
	 * Deletes the token; a request made by a client deletes only a token of that client. The store
	 * records no tokens issued with another, so both policies revoke the one token.
	 */
	@Override
	public void revokeToken(OAuthTokenResetEndpoint.TokenRequest request, String token,
			OAuthTokenResetEndpoint.TokenHint hint, OAuthTokenResetEndpoint.RevokePolicy policy) {
		// With a client, the delete is narrowed to that client's rows; without one, any row with
		// this token value goes. hint and policy do not change the statement.
		boolean byClient = request.client != null;
		try (PreparedStatement ps = conn.prepareStatement(
				"delete from oauth_tokens where token = ?" + (byClient ? " and client_id = ?" : ""))) {
			ps.setString(1, token);
			if (byClient) {
				ps.setString(2, request.client.identifier());
			}
			// A token that is not there updates zero rows and raises nothing.
			ps.executeUpdate();
			// Commits only when auto-commit is off, so the delete takes effect in both modes
			// without a second commit.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
	}
}
