package com.oracle.pic.commons.configuration.exception;

import java.lang.reflect.Method;

/**
 * Thrown when a config class contains a method that is not a valid configuration option.
 * <p>
 * This happens if the method has arguments or if it does not start with a standard java accessor ("get").
 */
public class InvalidConfigurationMethodException extends ConfigurationException {

    public InvalidConfigurationMethodException(Class<?> configClass, Method method) {
        // No cause is attached; the message names the method and the fully qualified class.
        super(buildErrorMessage(configClass, method), null);
    }

    private static String buildErrorMessage(Class<?> configClass, Method method) {
        StringBuilder sb = new StringBuilder();

        sb.append("\"");
        sb.append(method.getName());
        sb.append("\" in \"");
        sb.append(configClass.getTypeName());
        // The two spaces after the period are part of the message text.
        sb.append("\" is not a valid configuration method.  " +
                "Configuration methods must start with \"get\" and have no arguments");

        return sb.toString();
    }
}
