/*
 * Two values saying whether paths mapped to a database node may reach a servlet.
 */
package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether a servlet may be reached through a path mapped to a database node (a schema alias).
 */
public enum NodeMappingPolicy {
	ALLOWED, NOT_ALLOWED
}
