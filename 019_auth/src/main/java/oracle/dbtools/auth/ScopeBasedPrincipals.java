/*
 * Declares how scope-based principals are made: builders from a principal or name, text parsing
 * and writing, and assembly from a user plus scope principals.
 */
package oracle.dbtools.auth;

import java.security.Principal;

public interface ScopeBasedPrincipals {
	public ScopeBasedPrincipal.Builder builder(Principal principal);	
	public ScopeBasedPrincipal.Builder builder(String name);
	public ScopeBasedPrincipal fromString(String text);
	public ScopeBasedPrincipal principal(Iterable<Principal> principals);
	public ScopeBasedPrincipal principal(Principal user, Iterable<Principal> scopes);
	public String toString(ScopeBasedPrincipal principal);
}
