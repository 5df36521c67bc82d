/*
 * Unchecked exception base whose message is built with String.format from a format and its
 * arguments, optionally keeping a cause, so a literal percent sign must be written as %%.
 */
package com.oracle.pic.commons.exceptions;

/**
 * Base class of runtime exceptions in commons-core.
 */
public class CommonsCoreException extends RuntimeException {

    public CommonsCoreException(String messageFormat, Object... args) {
        super(String.format(messageFormat, args));
    }

    public CommonsCoreException(String messageFormat, Throwable throwable, Object... args) {
        super(String.format(messageFormat, args), throwable);
    }
}
