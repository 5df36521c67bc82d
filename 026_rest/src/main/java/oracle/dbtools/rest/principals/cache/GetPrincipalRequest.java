/*
 * Carries what a bearer-token principal lookup needs. Equality and hash use the token alone, so
 * requests with different connections or principal sources count as one. toString shows only the
 * token's length.
 */
package oracle.dbtools.rest.principals.cache;

import java.sql.Connection;
import java.util.Objects;

import oracle.dbtools.auth.RoleBasedPrincipals;

/**
 * A request for the principal of a bearer token; requests are equal when their tokens are.
 */
final class GetPrincipalRequest {
	final Connection conn;
	final RoleBasedPrincipals principals;
	final String bearerToken;

	GetPrincipalRequest(Connection conn, RoleBasedPrincipals principals, String bearerToken) {
		this.conn = conn;
		this.principals = principals;
		this.bearerToken = bearerToken;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GetPrincipalRequest && Objects.equals(((GetPrincipalRequest) obj).bearerToken, bearerToken);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(bearerToken);
	}

	@Override
	public String toString() {
		// A 40-character token prints "40 characters", never the token text.
		return "GetPrincipalRequest [token=" + (bearerToken == null ? null : bearerToken.length() + " characters") + "]";
	}
}
