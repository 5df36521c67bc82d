/*
 * Pairs one request matcher with the pool locator that its matching requests go to;
 * LocalPathMappings builds these and hands back the first one whose matcher accepts a request.
 */
package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.url.mapping.RequestMapper;

/**
 * A request path pattern of <code>url-mapping.xml</code> and the pool it maps to.
 */
final class LocalPathMapping {
	private final RequestMapper mapper;
	private final JDBCPoolLocator poolLocator;

	LocalPathMapping(RequestMapper mapper, JDBCPoolLocator poolLocator) {
		this.mapper = mapper;
		this.poolLocator = poolLocator;
	}

	RequestMapper getMapper() {
		return mapper;
	}

	JDBCPoolLocator getPoolLocator() {
		return poolLocator;
	}
}
