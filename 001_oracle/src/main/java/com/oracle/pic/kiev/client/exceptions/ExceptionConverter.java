package com.oracle.pic.kiev.client.exceptions;

import com.oracle.bmc.model.BmcException;

/**
 * Convert an SDK generated service exception from an HTTP code to a exception in our own exception hierarchy.
 * The resulting exceptions are unchecked (subclass of RuntimeException).
 */
public interface ExceptionConverter<T extends RuntimeException> {

    /**
     * Convert the service exception.
     */
    T convert(BmcException e);
}
