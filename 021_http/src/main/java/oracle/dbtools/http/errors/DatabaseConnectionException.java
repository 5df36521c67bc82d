package oracle.dbtools.http.errors;

/**
 * HTTP response exception for when database connections cannot be established.
 */
public class DatabaseConnectionException extends ServletResponseException {

    private static final long serialVersionUID = -3719798909443933326L;

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reason reason that explains the error
     */
    public DatabaseConnectionException(Throwable cause, Reason reason) {
        // Status 571 is a non-standard code raised as SERVER_ERROR, unlike the retryable and
        // credential cases, which use AUDIT.
        super(571, SERVER_ERROR, cause, reason);
    }

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reasons reasons that explains the error
     */
    public DatabaseConnectionException(Throwable cause, Iterable<Reason> reasons) {
        // Same status and level as the single-reason constructor, used when several reasons
        // explain the failure.
        super(571, SERVER_ERROR, cause, reasons);
    }

}
