/*
 * Unchecked, so publishing calls need not declare it; the two-argument constructor keeps the
 * underlying failure as the cause for stack traces.
 */
package com.oracle.pic.rqs.publishing;

/**
 * An event could not be published to the resource query service.
 */
public class PublishingException extends RuntimeException {
    public PublishingException(String message) {
        super(message);
    }

    public PublishingException(String message, Throwable cause) {
        super(message, cause);
    }
}
