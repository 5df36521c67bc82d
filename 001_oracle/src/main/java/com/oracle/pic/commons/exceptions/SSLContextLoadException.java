package com.oracle.pic.commons.exceptions;

/**
 * This Exception should be thrown when we fail to load a SSL Context.
 */
public class SSLContextLoadException extends CommonsCoreException {

    public SSLContextLoadException(String messageFormat, Object... args) {
        super(messageFormat, args);
    }

    /**
     * The throwable is the cause. The args fill messageFormat.
     */
    public SSLContextLoadException(String messageFormat, Throwable throwable, Object... args) {
        super(messageFormat, throwable, args);
    }
}
