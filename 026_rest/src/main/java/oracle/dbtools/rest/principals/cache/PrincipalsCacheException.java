package oracle.dbtools.rest.principals.cache;

/**
 * An exception to throw during Bearer Token validation
 */
public class PrincipalsCacheException extends RuntimeException {

    private final Error error;

    /**
     * Unchecked, so it can cross the cache loader and getUnchecked without being declared.
     */
    public PrincipalsCacheException(final Error error) {
        this.error = error;
    }

    public Error error() {
        return error;
    }
    
    public static PrincipalsCacheException invalidClient() {
    	return new PrincipalsCacheException(Error.INVALID_CLIENT);
    }

    public static PrincipalsCacheException serviceUnavailable() {
    	return new PrincipalsCacheException(Error.SERVICE_UNAVAILABLE);
    }

    public boolean isInvalidClient() {
        return error == Error.INVALID_CLIENT;
    }

    public boolean isServiceUnavailable() {
        return error == Error.SERVICE_UNAVAILABLE;
    }

    public enum Error {
        /**
         * Indicates the client ID corresponding to an OAuth bearer token
         * is not an active OAuth client in the database
         */
        INVALID_CLIENT,
        /**
         * Raised while the ORDS schema is installing, upgrading, validating or uninstalling.
         */
        SERVICE_UNAVAILABLE
    }
}
