/*
 * Holds a principal's name, identity domain and party type, and fills in defaults so the domain
 * and type are never null. Instances come from the nested Builder, which starts either from a bare
 * name or from an existing Principal, and modify() turns an instance back into such a builder.
 * Equality and hashing use all three fields, while serialization writes only the name and type.
 */
package oracle.dbtools.auth.principal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * A party principal; a principal of unknown party type is an end user.
 */
public class PartyPrincipalImpl implements PartyPrincipal, Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private transient IdentityDomain identityDomain;
	private final PartyType partyType;

	/**
	 * A null name throws NullPointerException here, so a builder left without a name fails at
	 * build(); a null domain becomes none and a null type becomes END_USER.
	 */
	protected PartyPrincipalImpl(String name, IdentityDomain identityDomain, PartyType partyType) {
		this.name = Objects.requireNonNull(name);
		this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
		this.partyType = partyType == null ? PartyType.END_USER : partyType;
	}

	/**
	 * Sets the transient domain to none so it is never null after deserialization, which equals,
	 * hashCode and toString rely on; the domain held before serialization is not restored.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		identityDomain = IdentityDomain.none();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IdentityDomain identityDomain() {
		return identityDomain;
	}

	@Override
	public PartyType partyType() {
		return partyType;
	}

	@Override
	public PartyPrincipal.Builder modify() {
		return new Builder(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Only PartyPrincipalImpl and its subclasses can be equal; another PartyPrincipal
		// implementation with the same values is not.
		if (!(obj instanceof PartyPrincipalImpl)) {
			return false;
		}
		PartyPrincipalImpl other = (PartyPrincipalImpl) obj;
		return name.equals(other.name) && identityDomain.equals(other.identityDomain) && partyType == other.partyType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, identityDomain, partyType);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		toString(b);
		return b.append('}').toString();
	}

	/**
	 * Appends the fields without braces, which toString() adds, so a subclass can append more; the
	 * domain is left out when it has none.
	 */
	protected void toString(StringBuilder b) {
		b.append("name: ").append(name).append(", partyType: ").append(partyType);
		if (identityDomain.hasIdentityDomain()) {
			b.append(", identityDomain: ").append(identityDomain);
		}
	}

	public static class Builder implements PartyPrincipal.Builder {
		protected String name;
		protected IdentityDomain identityDomain = IdentityDomain.none();
		protected PartyType partyType;

		public Builder(String name) {
			this.name = name;
		}

		/**
		 * Starts from the name, and when it is a party principal its domain and type, of a principal.
		 */
		public Builder(Principal existing) {
			this.name = existing.getName();
			if (existing instanceof PartyPrincipal) {
				identityDomain = ((PartyPrincipal) existing).identityDomain();
			}
			// Runs for every principal, not only party principals; the type comes from
			// PartyType.valueOf.
			partyType = PartyType.valueOf(existing);
		}

		@Override
		public Builder identityDomain(IdentityDomain identityDomain) {
			this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
			return this;
		}

		@Override
		public Builder identityDomain(String identityDomain, String identityService) {
			return identityDomain(IdentityDomain.of(identityDomain, identityService));
		}

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder partyType(PartyType partyType) {
			this.partyType = partyType;
			return this;
		}

		@Override
		public PartyPrincipal build() {
			return new PartyPrincipalImpl(name, identityDomain, partyType);
		}
	}
}
