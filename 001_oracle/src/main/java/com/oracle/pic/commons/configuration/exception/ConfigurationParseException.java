package com.oracle.pic.commons.configuration.exception;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Thrown when a String value cannot be parsed into the return type of a configuration method.
 * <p>
 * This exception only carries a string message and no Throwable.
 */
public class ConfigurationParseException extends ConfigurationException {

    /**
     * @param configClass The configclass whose method was being parsed.
     * @param method The original method call (which does NOT include value).  Will be used to fill the message.
     * @param returnType The return type of the method.  Used to fill the message.
     * @param value The string being parsed the error occured with.  Used to fill the message.
     */
    public ConfigurationParseException(Class<?> configClass, Method method, Type returnType, String value) {
        // No cause is ever attached, so the built message must carry all context.
        super(buildErrorMessage(configClass, method, returnType, value), null);
    }

    /**
     * Builds text such as: Unable to parse "abc" as "java.lang.Integer" for "getPort" in
     * "ServerConfig". Only the simple class name is used here, and a null value prints as "null".
     */
    private static String buildErrorMessage(Class<?> configClass, Method method, Type returnType, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("Unable to parse \"");
        sb.append(value);
        sb.append("\" as \"");
        sb.append(returnType.getTypeName());
        sb.append("\" for \"");
        sb.append(method.getName());
        sb.append("\" in \"");
        sb.append(configClass.getSimpleName());
        sb.append("\"");
        return sb.toString();
    }

}
