/*
 * Exposes role names so a principal builder can copy them.
 */
package oracle.dbtools.auth;

/**
 * A principal that carries role names.
 */
public interface HasRolesPrincipal {
	Iterable<String> roles();
}
