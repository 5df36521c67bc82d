package com.oracle.pic.kiev.exceptions;

/**
 *  A custom unchecked exception for indicating a Kiev control plane request conflict to indicate an
 *  infrequent but retryable operation conflict. Callers are advised
 *  to treat this exception same as {@link ControlPlaneTooManyRequestsException}.
 */
public class ControlPlaneRequestConflictException extends RuntimeException {
    /**
     * Unchecked, so it needs no throws clause; retry it the same way as throttling.
     */
    public ControlPlaneRequestConflictException(Exception cause) {
        super(cause);
    }

    public ControlPlaneRequestConflictException(String message) {
        super(message);
    }
}
