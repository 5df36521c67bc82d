/*
 * Reports a configuration method that has no available value. The message names the method and the
 * config class, and no cause is attached.
 */
package com.oracle.pic.commons.configuration.exception;

import java.lang.reflect.Method;

/**
 * Thrown when no config value is available for a configuration method.
 */
public class MissingConfigurationException extends ConfigurationException {

    public MissingConfigurationException(Class<?> configClass, Method method) {
        super(buildErrorMessage(configClass, method), null);
    }

    private static String buildErrorMessage(Class<?> configClass, Method method) {
        StringBuilder sb = new StringBuilder();

        sb.append("Missing config value for \"");
        sb.append(method.getName());
        sb.append("\" in \"");
        // Uses the fully qualified type name here, unlike the simple name used in the parse error
        // message.
        sb.append(configClass.getTypeName());
        sb.append("\"");

        return sb.toString();
    }
}
