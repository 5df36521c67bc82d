/*
 * Two lifecycle states an APIVersion can carry, and valueOf starts at ACTIVE.
 */
package oracle.dbtools.http.versioning;

/**
 * Whether a version of an API is current or on its way out.
 */
public enum APIVersionLifecycle {
	ACTIVE, DEPRECATED
}
