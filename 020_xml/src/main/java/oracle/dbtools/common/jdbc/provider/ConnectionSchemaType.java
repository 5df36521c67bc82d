package oracle.dbtools.common.jdbc.provider;

/**
 * Which schema a connection is made for.
 */
public enum ConnectionSchemaType {
	/** the pool's own user */
	POOL,
	/** the schema a request is mapped to */
	SCHEMA
}
