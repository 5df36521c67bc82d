package com.oracle.pic.kiev.db.configuration.dynamic;

import java.util.function.Supplier;

import lombok.NonNull;

/**
 * User defined exception to convey that a configuration could not be found in the database or cache.
 *
 */
public class NoConfigurationException extends Exception {
    /**
     * Package-private, so outside code obtains instances only through the factories below.
     */
    NoConfigurationException(final String message) {
        super(message);
    }

    /**
     * Factory to create the exception from a configuration name.
     * @param configurationName the configuration name conveyed in the error message.
     * @return the exception.
     */
    static NoConfigurationException of(@NonNull final String configurationName) {
        return new NoConfigurationException(String.format("Configuration %s could not be found.", configurationName));
    }

    /**
     * Factory to create a supplier from the configuration name (to be used in Java 8 Optional).
     * @param configurationName the configuration name conveyed in the error message.
     * @return the supplier of the exception.
     */
    static Supplier<NoConfigurationException> supply(@NonNull final String configurationName) {
        // The message is built only when the supplier runs, for example in Optional.orElseThrow
        // when the value is empty. A null name is rejected when supply is called, not later.
        return () -> NoConfigurationException.of(configurationName);
    }
}
