package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Looks up, in the database, what a generator needs to run a chosen handler.
 */
public interface JDBCResource {
	/**
	 * @return the chosen handler's source type, source, parameters, entity tag and allowed origins
	 */
	ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen);
}
