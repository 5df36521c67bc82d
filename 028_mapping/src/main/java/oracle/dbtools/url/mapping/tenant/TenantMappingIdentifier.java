/*
 * Identifies a tenant mapping by request host name, lower-cased in the root locale. So
 * HR.Example.com and hr.example.com are equal keys with equal hashes. A null host stays null; such
 * identifiers equal one another and print as "null".
 */
package oracle.dbtools.url.mapping.tenant;

import java.util.Locale;
import java.util.Objects;

/**
 * Identifies the tenant mapping of a request: the host name it was made to.
 */
public final class TenantMappingIdentifier {
	private final String host;

	private TenantMappingIdentifier(String host) {
		this.host = host == null ? null : host.toLowerCase(Locale.ROOT);
	}

	public static TenantMappingIdentifier of(String host) {
		return new TenantMappingIdentifier(host);
	}

	/**
	 * @return the host name, in lower case
	 */
	public static String host(TenantMappingIdentifier id) {
		return id.host;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TenantMappingIdentifier && Objects.equals(((TenantMappingIdentifier) obj).host, host);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(host);
	}

	@Override
	public String toString() {
		return String.valueOf(host);
	}
}
