/*
 * Stateless injectable factory; each item() call returns a new, empty builder for a
 * JDBCItemResource.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the resources that answer with query rows.
 */
@Provides
public class JDBCCollectionResources {
	@Inject
	public JDBCCollectionResources() {
	}

	public JDBCItemResource.Builder item() {
		return new JDBCItemResource.Builder();
	}
}
