/*
 * Static helpers that give the local host name without ever returning null, falling back first to
 * the host address and then to UNKNOWN_HOST. They also define fixed string-length bounds for IPv4
 * addresses in dotted and CIDR form.
 */
package com.oracle.pic.commons.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class InetUtils {
    public static final String UNKNOWN_HOST = "Unknown";

    private InetUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Returns the local hostname in string form as returned by InetAddress.getLocalHost().
     */
    public static String getLocalHostName() {
        String hostname;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            hostname = localHost.getHostName();
            if (hostname == null) {
                hostname = localHost.getHostAddress();
            }
        } catch (UnknownHostException ex) {
            hostname = UNKNOWN_HOST;
        }

        // If both getHostName() and getHostAddress() return null, don't allow null.
        hostname = (hostname == null ? UNKNOWN_HOST : hostname);

        return hostname;
    }

    public interface Ipv4Address {
        int MIN_STRING_LENGTH = 7; // 0.0.0.0 format
        int MAX_STRING_LENGTH = 15; // 255.255.255.255 format
        int CIDR_MIN_STRING_LENGTH = 9; // 10.1.2.3/24
        /**
         * 18 is the 15-character maximum address plus a slash and a two-digit prefix. The minimum
         * of 9 is a 7-character address plus "/" and one digit.
         */
        int CIDR_MAX_STRING_LENGTH = 18; // 255.255.255.255/32
    }
}
