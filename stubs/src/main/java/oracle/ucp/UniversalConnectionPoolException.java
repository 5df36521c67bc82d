// Stand-in for the connection pool's oracle.ucp.UniversalConnectionPoolException: a pool error
// with its UCP error number.
package oracle.ucp;

public class UniversalConnectionPoolException extends Exception {
    /** UCP-45385: a pool of this name exists already. */
    public static final int POOL_EXISTS = 45385;
    /** UCP-45257: cannot get a connection from the data source. */
    public static final int CANNOT_GET_CONNECTION = 45257;

    private final int errorCode;

    public UniversalConnectionPoolException(String message, int errorCode) {
        this(message, errorCode, null);
    }

    public UniversalConnectionPoolException(String message, int errorCode, Throwable cause) {
        super("UCP-" + errorCode + ": " + message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
