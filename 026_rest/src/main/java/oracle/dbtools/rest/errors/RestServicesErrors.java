/*
 * The private constructor prevents instances, and the class declares no members.
 */
package oracle.dbtools.rest.errors;

/**
 * The numbered errors of the REST services; their text is in the RestServicesErrors bundle, keyed
 * by number.
 */
public final class RestServicesErrors {
	private RestServicesErrors() {
	}
}
