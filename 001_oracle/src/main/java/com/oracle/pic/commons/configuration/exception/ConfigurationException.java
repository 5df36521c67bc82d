package com.oracle.pic.commons.configuration.exception;

/**
 * Base class that all other configuration exceptions inherit from.
 */
public class ConfigurationException extends RuntimeException {
    public ConfigurationException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * The message stays null; unlike RuntimeException(Throwable), no text is derived from the
     * cause.
     */
    public ConfigurationException(Throwable t) {
        this(null, t);
    }
}
