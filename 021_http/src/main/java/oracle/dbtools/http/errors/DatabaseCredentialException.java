package oracle.dbtools.http.errors;

/**
 * HTTP response exception for invalid database credentials.
 */
public class DatabaseCredentialException extends ServletResponseException {

    private static final long serialVersionUID = 4668802314440967523L;

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reason reason that explains the error
     */
    public DatabaseCredentialException(Throwable cause, Reason reason) {
        // Status 574 is a non-standard code for rejected database credentials, raised at the AUDIT
        // level and not as a server error.
        super(574, AUDIT, cause, reason);
    }

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reasons reasons that explains the error
     */
    public DatabaseCredentialException(Throwable cause, Iterable<Reason> reasons) {
        // Same status and level as the single-reason constructor, used when several reasons
        // explain the failure.
        super(574, AUDIT, cause, reasons);
    }

}
