package oracle.dbtools.common.pools;

/**
 * The kind of schema a connection is for.
 */
public enum SchemaType {
	/** a schema enabled for REST services */
	ORDS,
	/** a schema served by the PL/SQL gateway */
	PLSQL_GATEWAY
}
