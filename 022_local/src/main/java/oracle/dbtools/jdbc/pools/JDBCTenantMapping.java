/*
 * A tenant mapping bound to one pool and its data source. Requests the mapper accepts are tagged
 * with a fresh database URL mapping and passed down the filter chain in their mapped form.
 * Anything else is answered not found. Instances are created within this package by
 * JDBCTenantMappings, which supplies the shared data source.
 */
package oracle.dbtools.jdbc.pools;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * The mapping of the requests a mapper takes to one pool: such a request gets the pool's
 * {@link DatabaseURLMapping} as the {@link #DATABASE_MAPPING_ATTRIBUTE} attribute and goes on
 * down the chain as the mapper maps it (without the pool's path prefix); any other is not found.
 */
public class JDBCTenantMapping extends DatabaseTenantMappingBase {
	/** the request attribute holding the {@link DatabaseURLMapping} of the request */
	public static final String DATABASE_MAPPING_ATTRIBUTE = DatabaseURLMapping.class.getName();

	private final RequestMapper mapper;
	private final JDBCPoolLocator locator;
	private final JDBCDataSource dataSource;

	JDBCTenantMapping(Log log, TenantMappingCacheFactory cacheFactory, RequestMapper mapper, JDBCPoolLocator locator,
			JDBCDataSource dataSource) {
		super(log, cacheFactory);
		this.mapper = mapper;
		this.locator = locator;
		this.dataSource = dataSource;
	}

	@Override
	public DatabaseURLMapping databaseMapping() {
		// Each call builds a new DatabaseURLMapping from the same locator and data source, so the
		// result is never null but also is not one shared instance.
		return new DatabaseURLMapping(locator, dataSource);
	}

	JDBCDataSource dataSource() {
		return dataSource;
	}

	@Override
	protected Optional<DatabaseTenantMapping> load(String prefix) {
		// Every prefix is answered with no mapping, so nothing is looked up beneath this pool's
		// own mapping.
		return Optional.empty();
	}

	@Override
	protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The match is checked first, so an unmatched request never gets the attribute and never
		// reaches the chain.
		if (!mapper.matches(request)) {
			throw new NotFoundException();
		}
		// The attribute is set on the incoming request before it is wrapped by mapped, so later
		// filters can read it by DATABASE_MAPPING_ATTRIBUTE.
		request.setAttribute(DATABASE_MAPPING_ATTRIBUTE, databaseMapping());
		chain.doFilter(mapper.mapped(request), response);
	}

	@Override
	public String toString() {
		return "JDBCTenantMapping [pool=" + locator.id() + "]";
	}
}
