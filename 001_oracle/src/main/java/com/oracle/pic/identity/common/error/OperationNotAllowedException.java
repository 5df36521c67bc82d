package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * The operation is not allowed on the entity in its current state (409).
 */
public class OperationNotAllowedException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.NotAllowed);

    public OperationNotAllowedException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public OperationNotAllowedException(String message) {
        super(Response.Status.CONFLICT, FAULT, message);
    }
}
