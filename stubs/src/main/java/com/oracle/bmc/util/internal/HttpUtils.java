// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.HttpUtils: encoding of path segments and query values.
package com.oracle.bmc.util.internal;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class HttpUtils {
    private HttpUtils() {
    }

    /** Percent-encodes one path segment (spaces as %20, '/' encoded). */
    public static String encodePathSegment(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Turns a query value into its wire text: dates as RFC 3339, enums by their value, strings percent-encoded. */
    public static Object attemptEncodeQueryParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return encode(f.format((Date) value));
        }
        if (value instanceof Enum) {
            try {
                return encode(String.valueOf(value.getClass().getMethod("getValue").invoke(value)));
            } catch (ReflectiveOperationException e) {
                return encode(((Enum<?>) value).name());
            }
        }
        if (value instanceof String) {
            return encode((String) value);
        }
        return value;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
