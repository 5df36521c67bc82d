/*
 * Object type names that handlers compare against a DBObject's type, such as SCHEMA for the
 * objects the schema constructor makes.
 */
package oracle.dbtools.crest.imports.metadata;

/**
 * Object type names shared by the metadata handlers, as the dictionary names them.
 */
public interface DBMOConstants {

	String TABLE = "TABLE";
	String VIEW = "VIEW";
	String MATERIALIZED_VIEW = "MATERIALIZED VIEW";
	String SCHEMA = "SCHEMA";
}
