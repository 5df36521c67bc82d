/*
 * Value object for an optional identity domain and its service, with helpers that strip a domain
 * prefix from names and check whether role or scope names belong to it. A null or empty domain
 * always maps to the shared NONE instance, which accepts any non-empty name.
 */
package oracle.dbtools.auth.domain;

import java.util.Objects;

/**
 * The identity domain (tenant of an identity service) users, roles and scopes belong to. A name
 * qualified by a domain is written <code>domain.name</code>.
 */
public final class IdentityDomain {
	private static final IdentityDomain NONE = new IdentityDomain(null, null);

	private final String domain;
	private final String service;

	private IdentityDomain(String domain, String service) {
		this.domain = domain;
		this.service = service;
	}

	/**
	 * @return the absence of an identity domain
	 */
	public static IdentityDomain none() {
		return NONE;
	}

	/**
	 * @return the domain, or {@link #none()} when <code>domain</code> is null or empty
	 */
	public static IdentityDomain of(String domain, String service) {
		return domain == null || domain.isEmpty() ? NONE : new IdentityDomain(domain, service);
	}

	public boolean hasIdentityDomain() {
		return domain != null;
	}

	public String domain() {
		return domain;
	}

	public String service() {
		return service;
	}

	/**
	 * @return the name without this domain's prefix, or <code>null</code> when it has no such prefix
	 */
	public String stripPrefixIfPresent(String name) {
		// The length check rejects a bare prefix: with domain acme, acme.admin gives admin, while
		// acme. and other.admin give null.
		if (domain != null && name != null && name.startsWith(domain + '.') && name.length() > domain.length() + 1) {
			return name.substring(domain.length() + 1);
		}
		return null;
	}

	/**
	 * A role name is valid unless it is empty or is qualified by another domain than this one.
	 */
	public boolean isValidRole(String role) {
		return isValidName(role);
	}

	/**
	 * A scope name is valid unless it is empty or is qualified by another domain than this one.
	 */
	public boolean isValidScope(String scope) {
		return isValidName(scope);
	}

	private boolean isValidName(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		if (domain == null) {
			return true;
		}
		// Only the text before the first dot is compared: with domain acme, admin, acme.admin and
		// acme.x.y are valid, but other.admin is not.
		int dot = name.indexOf('.');
		return dot < 0 || name.substring(0, dot).equals(domain);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IdentityDomain && Objects.equals(domain, ((IdentityDomain) obj).domain)
				&& Objects.equals(service, ((IdentityDomain) obj).service);
	}

	@Override
	public int hashCode() {
		return Objects.hash(domain, service);
	}

	@Override
	public String toString() {
		// Prints e.g. acme@svc, or none for NONE.
		return domain == null ? "none" : domain + "@" + service;
	}
}
