/*
 * Extends the party principal contract with role membership and a builder. The builder overrides
 * the party setters to return its own type, so role and party settings can be chained in any order
 * before build.
 */
package oracle.dbtools.auth;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.RoleMappings;

/**
 * A party principal whose authority is a set of role names.
 */
public interface RoleBasedPrincipal extends PartyPrincipal {
	/**
	 * @return whether the principal holds the role, directly or through the role mappings
	 */
	boolean isUserInRole(String role);

	@Override
	Builder modify();

	interface Builder extends PartyPrincipal.Builder {
		Builder add(String role);

		Builder add(Iterable<String> roles);

		/**
		 * The mappings that give further roles from the roles added.
		 */
		Builder mappings(RoleMappings mappings);

		@Override
		Builder identityDomain(IdentityDomain identityDomain);

		@Override
		Builder identityDomain(String identityDomain, String identityService);

		@Override
		Builder name(String name);

		@Override
		Builder partyType(PartyType partyType);

		/**
		 * Narrowed so that build yields a principal that answers isUserInRole.
		 */
		@Override
		RoleBasedPrincipal build();
	}
}
