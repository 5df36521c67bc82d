/*
 * Converts a JAX-RS ProcessingException into an unchecked exception naming the target when its
 * innermost cause is an InterruptedIOException, which includes SocketTimeoutException; other
 * exceptions are left for the caller to handle.
 */
package com.oracle.pic.commons.client.exceptions;

import com.google.common.base.Throwables;

import java.io.InterruptedIOException;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.WebTarget;

import lombok.NonNull;

/**
 * Indicates that there was a RestClientTimeout
 */
public class RestClientTimeoutException extends RuntimeException {

    public RestClientTimeoutException(@NonNull WebTarget target, Throwable t) {
        super("Connection timed out to " + target.toString(), t);
    }

    public static void throwIfTimeout(WebTarget target, ProcessingException e) {
        Throwable t = Throwables.getRootCause(e);
        // Any other root cause makes the method return normally.
        if (t instanceof InterruptedIOException) {
            throw new RestClientTimeoutException(target, t);
        }
    }

}
