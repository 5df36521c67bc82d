/*
 * Injectable holder that exposes the connection given at construction as a public final field,
 * which generators run their handlers with.
 */
package oracle.dbtools.rest.resource.generator;

import jakarta.inject.Inject;

import java.sql.Connection;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The database connection a resource generator runs its handler with.
 */
@Provides
public class ResourceGeneratorSQLDependencies {
	public final Connection conn;

	@Inject
	public ResourceGeneratorSQLDependencies(Connection conn) {
		this.conn = conn;
	}
}
