/*
 * A tenant mapping that acts as a servlet filter step: doFilter takes the request, response and
 * chain and passes the request on to the mapped pool.
 */
package oracle.dbtools.url.mapping.db;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.url.mapping.tenant.TenantMapping;

/**
 * A tenant mapping of database pools: passes each request on to the pool it is mapped to.
 */
public interface DatabaseTenantMapping extends TenantMapping {
	void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;
}
