/*
 * Pairs a principal with an absolute expiry time in milliseconds, which the builder computes from
 * a relative count of seconds. An expiry of 0 means none is known, and isValid then always returns
 * true.
 */
package oracle.dbtools.rest.principals.cache;

import java.math.BigDecimal;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * The principal of a bearer token, and when the token expires.
 */
final class CachedRoleBasedPrincipal {
	private final RoleBasedPrincipal principal;
	private final long expiresAt;

	private CachedRoleBasedPrincipal(RoleBasedPrincipal principal, long expiresAt) {
		this.principal = principal;
		this.expiresAt = expiresAt;
	}

	static Builder builder() {
		return new Builder();
	}

	RoleBasedPrincipal getPrincipal() {
		return principal;
	}

	boolean hasExpiration() {
		return expiresAt > 0;
	}

	/**
	 * @return when the token expires, in milliseconds, 0 when not known
	 */
	long expiration() {
		return expiresAt;
	}

	/**
	 * @return whether the token has not expired
	 */
	boolean isValid() {
		// Checked against the clock on each call, so a cached entry becomes invalid without being
		// touched.
		return !hasExpiration() || System.currentTimeMillis() < expiresAt;
	}

	static final class Builder {
		private RoleBasedPrincipal principal;
		private long expiresAt;

		Builder principal(RoleBasedPrincipal principal) {
			this.principal = principal;
			return this;
		}

		/**
		 * @param seconds how long from now the token stays valid; null leaves it unknown
		 */
		Builder expiration(BigDecimal seconds) {
			// movePointRight(3) turns seconds into milliseconds: 3600 gives now plus 3600000, and
			// longValue truncates, so 1.5 gives 1500 and 0.0004 gives 0; zero seconds gives now,
			// which is already expired on the next call.
			this.expiresAt = seconds == null ? 0 : System.currentTimeMillis() + seconds.movePointRight(3).longValue();
			return this;
		}

		CachedRoleBasedPrincipal build() {
			return new CachedRoleBasedPrincipal(principal, expiresAt);
		}
	}
}
