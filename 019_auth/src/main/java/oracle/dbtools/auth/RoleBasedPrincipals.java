/*
 * Declares the ways to obtain role-based principals: builders from a name or an existing
 * principal, combination from principal collections, and a round trip through the JSON text that
 * toString writes and fromString reads.
 */
package oracle.dbtools.auth;

import java.security.Principal;

/**
 * Builds, parses and serializes role-based principals.
 */
public interface RoleBasedPrincipals {
	RoleBasedPrincipal.Builder builder(Principal principal);

	RoleBasedPrincipal.Builder builder(String name);

	/**
	 * Parses the JSON form {@link #toString(RoleBasedPrincipal)} writes.
	 */
	RoleBasedPrincipal fromString(String text);

	RoleBasedPrincipal principal(Iterable<Principal> principals);

	RoleBasedPrincipal principal(Principal user, Iterable<Principal> roles);

	String toString(RoleBasedPrincipal principal);
}
