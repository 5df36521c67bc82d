package com.oracle.pic.commons.configuration.exception;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Thrown when a configuration method returns an invalid or unsupported return type.
 */
public class InvalidConfigurationReturnTypeException extends ConfigurationException {

    /**
     * @param configClass The configClass whose method errored.
     * @param returnType The invalid return type.
     * @param method The method which was a configuration method but has an invalid return Type.
     */
    public InvalidConfigurationReturnTypeException(Class<?> configClass, Type returnType, Method method) {
        // The argument order is class, type, method, while the message reads type, method, class.
        super(buildErrorMessage(configClass, returnType, method), null);
    }

    /**
     * Builds text such as: "java.util.List<java.lang.String>" of "getHosts" from
     * "cfg.ServerConfig" is not a supported return type.
     */
    private static String buildErrorMessage(Class<?> configClass, Type returnType, Method method) {
        StringBuilder sb = new StringBuilder();

        sb.append("\"");
        sb.append(returnType.getTypeName());
        sb.append("\" of \"");
        sb.append(method.getName());
        sb.append("\" from \"");
        sb.append(configClass.getTypeName());
        sb.append("\" is not a supported return type");

        return sb.toString();
    }
}
