/*
 * Builder contract for adding one connection property at a time, returning itself for chaining.
 */
package oracle.dbtools.jdbc;

/**
 * Collects connection properties for a data source.
 */
public interface DataSourceBuilder {
	DataSourceBuilder property(String key, String value);
}
