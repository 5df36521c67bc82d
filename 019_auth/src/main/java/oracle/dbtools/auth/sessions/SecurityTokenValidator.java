/*
 * Single predicate on a token, passed to SessionDataAccess.validate to accept or refuse it.
 */
package oracle.dbtools.auth.sessions;

/**
 * Decides whether a token may still be used.
 */
public interface SecurityTokenValidator {
	boolean isValid(SecurityToken token);
}
