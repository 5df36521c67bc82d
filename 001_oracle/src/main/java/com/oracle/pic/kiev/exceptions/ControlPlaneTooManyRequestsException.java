package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception for indicating a Kiev control plane request was throttled due to frequent
 * commands executed in short period of time. Callers are advised to retry failed request after
 * delay with exponential-backoff.
 */
public class ControlPlaneTooManyRequestsException extends RuntimeException {
    /**
     * Unchecked; the wrapped failure stays available as the cause when deciding on a retry.
     */
    public ControlPlaneTooManyRequestsException(Exception cause) {
        super(cause);
    }

    public ControlPlaneTooManyRequestsException(String message) {
        super(message);
    }
}
