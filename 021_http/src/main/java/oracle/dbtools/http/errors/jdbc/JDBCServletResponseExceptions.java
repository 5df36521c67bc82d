/*
 * Turns a SQLException into the ServletResponseException to send to the HTTP client. The code from
 * SQLExceptions.getErrorCode picks the result: a service-unavailable exception for exceeded
 * sessions, a database-limit exception, another service-unavailable exception for recoverable
 * exceptions, or an internal server error for everything else.
 */
package oracle.dbtools.http.errors.jdbc;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.DatabaseLimitExceededException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.errors.ServletResponseException;

public class JDBCServletResponseExceptions {

    public static final int MAX_SESSIONS_EXCEEDED = 18;
    public static final int DB_LIMIT_EXCEEDED = 65114;

    public static ServletResponseException handle(SQLException e) {
        int errorcode = SQLExceptions.getErrorCode(e);
        switch (errorcode) {
            case MAX_SESSIONS_EXCEEDED:
                return new ServiceUnavailableException(
                        ServiceUnavailableException.AUDIT, e, 
                        Reason.reason("database",
                                new TranslatableMessage(HttpMessages.class, "MaxSessionsExceeded", "")));
            case DB_LIMIT_EXCEEDED:
                return new DatabaseLimitExceededException(e);
            default:
                // Only codes not listed above get here. The DatabaseSessionClosed message receives
                // e.getErrorCode() as its argument, not the code the switch used.
                if (e instanceof SQLRecoverableException) {
                    // Give a temporary 503 rather than a 500
                    return(new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR , e, Reason.reason("database", new TranslatableMessage(HttpMessages.class, "DatabaseSessionClosed", "", Integer.toString(e.getErrorCode())))));
        }
                return new InternalServerException(e);
        }
    }
}
