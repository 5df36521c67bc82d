/*
 * Builds a request's tenant mapping identifier from its server name, so requests to the same host
 * in any letter case get equal identifiers.
 */
package oracle.dbtools.url.mapping.tenant;

import jakarta.inject.Inject;

import javax.servlet.ServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Tells the tenant mapping identifier of requests.
 */
@Provides
public class TenantMappingIdentifiers {
	@Inject
	public TenantMappingIdentifiers() {
	}

	/**
	 * @return the identifier of the host the request was made to
	 */
	public TenantMappingIdentifier from(ServletRequest request) {
		return TenantMappingIdentifier.of(request.getServerName());
	}
}
