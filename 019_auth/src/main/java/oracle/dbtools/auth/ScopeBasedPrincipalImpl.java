/*
 * Keeps a party principal's scopes in an insertion-ordered set. Instances can only be made through
 * the nested Builder, because the constructor is private. A builder made from an existing
 * principal copies its scopes when that principal exposes them, and modify() uses this to start
 * from the current state. equals and hashCode extend the superclass versions with the scope set,
 * and doesUserHaveScope is a membership test on that set.
 */
package oracle.dbtools.auth;

import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipalImpl;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.Iterables;

class ScopeBasedPrincipalImpl extends PartyPrincipalImpl implements ScopeBasedPrincipal, HasScopesPrincipal {

	private static final long serialVersionUID = -6187442489589928022L;
	
	
	static class Builder extends PartyPrincipalImpl.Builder implements ScopeBasedPrincipal.Builder {

		Builder(final Principal existing) {
			super(existing);
			// A principal without scopes, null included, fails instanceof, so the builder starts
			// with an empty set.
			if (existing instanceof HasScopesPrincipal) {
				Iterables.add( scopes, ((HasScopesPrincipal)existing).scopes() );
			}
		}
		
		Builder(final String name) {
			super(name);
		}

		@Override
		public Builder add(final Iterable<String> scopes) {
			// Duplicates collapse in the set: adding a, b, a yields [a, b] in first-seen order.
			Iterables.add( this.scopes, scopes );
			return this;
		}

		@Override
		public Builder add(String scope) {
			this.scopes.add( scope );
			return this;
		}

		@Override
		public Builder add(String... scopes) {
			Iterables.add( this.scopes, Iterables.iterable( scopes ) );
			return this;
		}
		
		@Override
		public ScopeBasedPrincipal build() {
			// The principal receives this builder's own set, not a copy, so later add, remove or
			// clear calls on the same builder show in that principal.
			return new ScopeBasedPrincipalImpl(name,identityDomain,partyType,scopes);
		}

		@Override
		public Builder clear() {
			scopes.clear();
			return this;
		}

		@Override
		public Builder identityDomain(final IdentityDomain identityDomain) {
			super.identityDomain(identityDomain);
			return this;
		}
		
		@Override
		public Builder identityDomain(final String identityDomain, final String identityService) {
			super.identityDomain(identityDomain, identityService);
			return this;
		}
		
		@Override
		public Builder name(final String name) {
			super.name(name);
			return this;
		}

		@Override
		public Builder partyType(PartyType partyType) {
			super.partyType(partyType);
			return this;
		}
		
		@Override
		public Builder remove(String scope) {
			// Removing a scope that is not present leaves the set unchanged.
			this.scopes.remove( scope );
			return this;
		}
		
		/**
		 * LinkedHashSet keeps insertion order, which fixes the order seen by scopes(), toString
		 * and JSON output.
		 */
		private final Set<String> scopes = new LinkedHashSet<>();
	}

	@Override
	public boolean doesUserHaveScope(String scope) {
		// This is an exact string match through Set.contains, with no prefix or wildcard handling.
		return scopes.contains( scope );
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Superclass fields are compared first, then the runtime type, then the scope sets; set
		// equality ignores order.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof ScopeBasedPrincipalImpl)) {
			return false;
		}
		final ScopeBasedPrincipalImpl other = (ScopeBasedPrincipalImpl) obj;
		if (scopes == null) {
			if (other.scopes != null) {
				return false;
			}
		}
		else if (!scopes.equals(other.scopes)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((scopes == null) ? 0 : scopes.hashCode());
		return result;
	}

	@Override
	public Builder modify() {
		return new Builder(this);
	}
	
	@Override
	public Iterable<String> scopes() {
		// This returns the internal set itself, as an Iterable.
		return scopes;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append('{');
		// Produces text like {<superclass fields>, scopes: [a, b]}.
		super.toString(b);
		b.append(", scopes: ");
		b.append(scopes);
		b.append('}');
		return b.toString();
	}

	private ScopeBasedPrincipalImpl(final String name, final IdentityDomain identityDomain, PartyType partyType, final Set<String> scopes) {
		super(name, identityDomain, partyType);
		this.scopes = scopes;
	}
	
	private final Set<String> scopes;
}
