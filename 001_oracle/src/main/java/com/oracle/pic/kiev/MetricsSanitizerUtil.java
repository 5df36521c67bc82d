package com.oracle.pic.kiev;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides util methods for sanitizing metric names.
 */
public class MetricsSanitizerUtil {

    private static final Logger log = LoggerFactory.getLogger(com.oracle.pic.kiev.MetricsSanitizerUtil.class);

    /**
     * Matches any character that is not a letter, digit, underscore, dot, hyphen or dollar sign.
     */
    private static final Pattern PATTERN = Pattern.compile("[^A-Za-z0-9_.\\-$]");

    /**
     * Sanitize a metric name consisting of underscores (_), alphanumeric (A-Za-z0-9), hyphen (-), dot(.), $
     */
    public static String sanitize(String name) {
        // Each disallowed character becomes exactly one underscore, so the length is unchanged.
        // For example, "my store!" becomes "my_store_".
        String sanitized = PATTERN.matcher(name).replaceAll("_");
        if (log.isDebugEnabled() && !name.equals(sanitized)) {
            log.debug("Changed metric name from {} to {}", name, sanitized);
        }
        return sanitized;
    }
}
