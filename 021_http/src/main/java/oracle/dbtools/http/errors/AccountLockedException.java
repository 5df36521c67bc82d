package oracle.dbtools.http.errors;

/**
 * HTTP response exception for when a database account has been locked.
 */
public class AccountLockedException extends ServletResponseException {

    private static final long serialVersionUID = -3571819490267713429L;

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reason reason that explains the error
     */
    public AccountLockedException(Throwable cause, Reason reason) {
        // Status 570 is outside the standard HTTP range and marks a locked database account; it is
        // raised at the AUDIT level and not as a server error.
        super(570, AUDIT, cause, reason);
    }

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     * @param reasons reasons that explains the error
     */
    public AccountLockedException(Throwable cause, Iterable<Reason> reasons) {
        // Same status and level as the single-reason constructor, used when several reasons
        // explain the failure.
        super(570, AUDIT, cause, reasons);
    }

}
