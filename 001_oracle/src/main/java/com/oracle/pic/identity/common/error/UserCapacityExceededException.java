/*
 * Reports that a user limit has been reached, as a 409 CONFLICT carrying the UserCapacityExceeded
 * fault, with or without a wrapped cause and with no message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

public class UserCapacityExceededException extends ClientException {

    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(ErrorCode.UserCapacityExceeded);

    public UserCapacityExceededException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public UserCapacityExceededException(Throwable t) {
        super(Response.Status.CONFLICT, FAULT, null, t);
    }
}
