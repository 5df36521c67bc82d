/*
 * Singleton constraint that authorizes every principal, null included, issues no challenges and
 * has no name or roles.
 */
package oracle.dbtools.auth.privileges;

import java.security.Principal;
import java.util.Collections;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The constraint of a resource that needs no privilege: everyone is authorized.
 */
public final class NullPrivilegeConstraint implements PrivilegeConstraint {
	private static final NullPrivilegeConstraint INSTANCE = new NullPrivilegeConstraint();

	private NullPrivilegeConstraint() {
	}

	public static NullPrivilegeConstraint instance() {
		return INSTANCE;
	}

	@Override
	public boolean authorized(Principal principal) {
		return true;
	}

	@Override
	public AuthenticationChallenge[] challenges() {
		// Returns a new empty array on each call, so a caller that changes it affects no other
		// caller.
		return new AuthenticationChallenge[0];
	}

	@Override
	public boolean equals(AuthorizationConstraint constraint) {
		return constraint == this;
	}

	@Override
	public String name() {
		return "";
	}

	@Override
	public Iterable<String> roles() {
		return Collections.emptyList();
	}
}
