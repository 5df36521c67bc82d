/*
 * Stores a principal's roles as an unmodifiable set computed once by its Builder: the roles added,
 * followed by whatever the optional RoleMappings give for them. modify starts a new Builder from
 * an existing principal and copies its roles, so every change produces a new instance. Equality
 * and hash code add the role set to the party principal's.
 */
package oracle.dbtools.auth;

import java.security.Principal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipalImpl;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.auth.roles.RoleMappings;

/**
 * A role-based principal; its roles are those added plus those the role mappings give for them.
 */
class RoleBasedPrincipalImpl extends PartyPrincipalImpl implements RoleBasedPrincipal, HasRolesPrincipal {
	private static final long serialVersionUID = 1L;

	private final Set<String> roles;

	private RoleBasedPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType, Set<String> roles) {
		super(name, identityDomain, partyType);
		this.roles = Collections.unmodifiableSet(roles);
	}

	@Override
	public boolean isUserInRole(String role) {
		// An exact set lookup; mapped roles were already folded in at build time, so no mapping is
		// consulted here.
		return roles.contains(role);
	}

	@Override
	public Iterable<String> roles() {
		return roles;
	}

	@Override
	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && obj instanceof RoleBasedPrincipalImpl
				&& roles.equals(((RoleBasedPrincipalImpl) obj).roles);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + roles.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		toString(b);
		return b.append(", roles: ").append(roles).append('}').toString();
	}

	static class Builder extends PartyPrincipalImpl.Builder implements RoleBasedPrincipal.Builder {
		/**
		 * Insertion-ordered, so roles keep the order in which they were added, and duplicates
		 * collapse.
		 */
		private final Set<String> roles = new LinkedHashSet<>();
		private RoleMappings mappings;

		Builder(String name) {
			super(name);
		}

		Builder(Principal existing) {
			super(existing);
			// Roles are copied only from principals that implement HasRolesPrincipal. The mappings
			// are not carried over, but the copied roles already include any mapped ones.
			if (existing instanceof HasRolesPrincipal) {
				add(((HasRolesPrincipal) existing).roles());
			}
		}

		@Override
		public Builder add(String role) {
			roles.add(role);
			return this;
		}

		@Override
		public Builder add(Iterable<String> roles) {
			for (String role : roles) {
				this.roles.add(role);
			}
			return this;
		}

		@Override
		public Builder mappings(RoleMappings mappings) {
			this.mappings = mappings;
			return this;
		}

		@Override
		public Builder identityDomain(IdentityDomain identityDomain) {
			super.identityDomain(identityDomain);
			return this;
		}

		@Override
		public Builder identityDomain(String identityDomain, String identityService) {
			super.identityDomain(identityDomain, identityService);
			return this;
		}

		@Override
		public Builder name(String name) {
			super.name(name);
			return this;
		}

		@Override
		public Builder partyType(PartyType partyType) {
			super.partyType(partyType);
			return this;
		}

		@Override
		public RoleBasedPrincipal build() {
			Set<String> all = new LinkedHashSet<>(roles);
			if (mappings != null) {
				// Example: added roles [a] and mappings that give [b] for them yield [a, b];
				// without mappings the principal has exactly the added roles.
				all.addAll(mappings.mapRoles(roles));
			}
			return new RoleBasedPrincipalImpl(name, identityDomain, partyType, all);
		}
	}
}
