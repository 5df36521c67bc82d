/*
 * Extends the standard Principal with an identity domain and a party type, and offers a builder
 * for deriving a changed principal.
 */
package oracle.dbtools.auth.principal;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * A principal naming a party: a user, a client application, a role or a scope, optionally of an
 * identity domain.
 */
public interface PartyPrincipal extends Principal, HasPartyType {
	IdentityDomain identityDomain();

	@Override
	PartyType partyType();

	/**
	 * Returns a builder seeded with this principal's values, so a changed principal can be built
	 * from it.
	 */
	Builder modify();

	interface Builder {
		Builder identityDomain(IdentityDomain identityDomain);

		Builder identityDomain(String identityDomain, String identityService);

		Builder name(String name);

		Builder partyType(PartyType partyType);

		PartyPrincipal build();
	}
}
