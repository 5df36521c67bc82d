/*
 * Exception whose public constructors pass 555 as the code to ServletResponseException, with a log
 * level, an optional cause and any number of reasons. The constructors without a level use TRACE,
 * and the protected one wraps a ready Problem.Instance instead.
 */
package oracle.dbtools.http.errors;

import java.util.logging.Level;

import oracle.dbtools.common.errors.Problem;

public class UserDefinedResourceException extends ServletResponseException {

    private static final long serialVersionUID = -4394540727676268143L;

    public UserDefinedResourceException(Level logLevel, Reason... reasons) {
        super(555, logLevel, reasons);
    }

    public UserDefinedResourceException(Level logLevel, Throwable cause, Reason... reasons) {
        super(555, logLevel, cause, reasons);
    }
    
    public UserDefinedResourceException(Reason... reasons) {
        this(TRACE, reasons);
    }
    
    public UserDefinedResourceException(Throwable cause, Reason... reasons) {
        this(TRACE, cause, reasons);
    }
    
    protected UserDefinedResourceException(Problem.Instance problem){
        super(problem);
    }
    
}
