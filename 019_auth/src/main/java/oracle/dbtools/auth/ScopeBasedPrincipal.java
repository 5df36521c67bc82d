/*
 * Declares a party principal that holds scope names and answers whether it has a given scope. The
 * builder's overrides narrow every return type to this Builder, so chained calls stay typed
 * without casts, and modify() hands out such a builder.
 */
package oracle.dbtools.auth;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.scopes.ScopeResolver;

public interface ScopeBasedPrincipal extends PartyPrincipal, ScopeResolver {

	@Override
	public Builder modify();
	
	public static interface Builder extends PartyPrincipal.Builder {

		public Builder add(Iterable<String> scopes);

		public Builder add(String scope);

		public Builder add(String ... scopes);

		@Override
		public ScopeBasedPrincipal build();

		/**
		 * Removes every scope collected so far, leaving name, domain and party type as they were.
		 */
		public Builder clear();

		@Override
		public Builder identityDomain(IdentityDomain identityDomain);

		@Override
		public Builder identityDomain(String identityDomain, String identityService);

		@Override
		public Builder name(String name);

		@Override
		public Builder partyType(PartyType partyType);

		public Builder remove(String scope);
		
	}

	@Override
	public boolean doesUserHaveScope(String scope);
	
}
