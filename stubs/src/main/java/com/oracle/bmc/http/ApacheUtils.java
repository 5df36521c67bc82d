// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.ApacheUtils: the stand-in clients use Jersey's default (buffering) connector.
package com.oracle.bmc.http;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;

public final class ApacheUtils {
    private ApacheUtils() {
    }

    /** True only for configurators that install a non-buffering Apache connector; the stand-in has none. */
    public static boolean isNonBufferingClientConfigurator(ClientConfigurator clientConfigurator) {
        return false;
    }

    /** The closing strategy of an Apache connector; null when the client does not use one. */
    public static ApacheConnectionClosingStrategy getApacheConnectionClosingStrategy(ClientConfigurator clientConfigurator) {
        return null;
    }
}
