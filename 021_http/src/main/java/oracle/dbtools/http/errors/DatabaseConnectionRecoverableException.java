package oracle.dbtools.http.errors;

/**
 * HTTP response exception for when database connections cannot be established, 
 * but might be acceptable if re-tried, such as when the database is in the
 * process of being started.
 */
public class DatabaseConnectionRecoverableException extends ServletResponseException {

    private static final long serialVersionUID = 3019190726354872142L;

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reason reason that explains the error
     */
    public DatabaseConnectionRecoverableException(Throwable cause, Reason reason) {
        // Status 572 is kept apart from 571 so that callers can tell a retryable connection
        // failure from a permanent one; it is raised at the AUDIT level.
        super(572, AUDIT, cause, reason);
    }

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reasons reasons that explains the error
     */
    public DatabaseConnectionRecoverableException(Throwable cause, Iterable<Reason> reasons) {
        // Same status and level as the single-reason constructor, used when several reasons
        // explain the failure.
        super(572, AUDIT, cause, reasons);
    }

}
