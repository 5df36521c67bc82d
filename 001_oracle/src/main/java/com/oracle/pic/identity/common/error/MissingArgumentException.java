/*
 * Reports a missing required request argument as HTTP 400 with the MissingParameter fault;
 * fromArgumentName builds the message, so an argument named userId yields "Missing parameter
 * 'userId'".
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * A required request argument is missing (400, MissingParameter).
 */
public class MissingArgumentException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.MissingParameter);

    public MissingArgumentException(String message) {
        super(Response.Status.BAD_REQUEST, FAULT, message);
    }

    public static MissingArgumentException fromArgumentName(String argName) {
        return new MissingArgumentException(String.format("Missing parameter '%s'", argName));
    }
}
