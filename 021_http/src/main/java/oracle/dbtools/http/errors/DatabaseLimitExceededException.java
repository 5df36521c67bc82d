package oracle.dbtools.http.errors;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;

/**
 * HTTP response exception for when too many database sessions have been issued.
 */
public class DatabaseLimitExceededException extends ServletResponseException {

    private static final long serialVersionUID = -6085902518442959611L;

    /**
     * Constructor.
     * 
     * @param cause causing throwable
     */
    public DatabaseLimitExceededException(Throwable cause) {
        // The reason is always fixed to the "database" key with the DatabaseLimitExceeded message
        // and no arguments, so callers supply only the cause.
        super(577, AUDIT, cause, Reason.reason("database", new TranslatableMessage(HttpMessages.class, "DatabaseLimitExceeded", "", new Object[0])));
    }

}
