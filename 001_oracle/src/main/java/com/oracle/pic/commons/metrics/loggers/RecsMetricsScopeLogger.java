/*
 * Turns a MetricsScope tree into one JSON-style line and writes it at info level to the injected
 * SLF4J logger. log opens the object with the root prefix. writeScope then adds the secondary
 * prefixes, properties and metrics, and recurses into each group of children. writeMap and
 * writeValues turn each multimap entry into one quoted string whose values are joined by '|'.
 * validatePrefix reserves the two fixed keys, because child prefixes become keys beside them.
 */
package com.oracle.pic.commons.metrics.loggers;

import com.google.common.collect.Multimap;
import com.oracle.pic.commons.metrics.MetricsScope;

import java.beans.ConstructorProperties;
import java.util.Collection;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

/**
 * Implementation of MetricsScopeLogger to output JSON format log.
 */
public class RecsMetricsScopeLogger implements MetricsScopeLogger {

    /**
     * The separator to separate multiple values into one text.
     */
    private static final char VALUE_SEPARATOR = '|';

    /**
     * Fixed key in every scope object, and one of the two names that validatePrefix rejects.
     */
    private static final String PROPERTIES = "properties";

    private static final String METRICS = "metrics";

    /**
     * The Logger to be used to print log.
     */
    private final Logger logger;

    @Override
    public void log(MetricsScope parent) {
        final StringBuilder out = new StringBuilder();
        // This opens the root object and ends with a comma, because writeScope always starts with
        // the secondaryPrefixes key. An empty root logs
        // {"prefix":"api","secondaryPrefixes":[],"properties":{},"metrics":{}}.
        out.append("{\"prefix\":\"").append(parent.getPrefix()).append("\",");
        writeScope(out, parent);
        out.append("}");
        logger.info(out.toString());
    }

    private void writeScope(final StringBuilder out, final MetricsScope scope) {
        boolean firstPrefix = true;
        out.append("\"secondaryPrefixes\":[");

        for (String secondaryPrefix : scope.getSecondaryPrefixes()) {
            if (firstPrefix) {
                firstPrefix = false;
            } else {
                out.append(',');
            }
            out.append('"');
            out.append(secondaryPrefix);
            out.append('"');
        }
        out.append("],"); // end of secondaryPrefixes

        // "properties": {key: "value|value"}
        out.append('"').append(PROPERTIES).append("\":");
        writeMap(out, scope.getProperties());

        // "metrics": {key: "value|value"}
        out.append(",\"").append(METRICS).append("\":");
        writeMap(out, scope.getMetrics());

        // children metrics scope
        for (String childPrefix : scope.getChildren().keySet()) {
            // Each child prefix becomes a key at the same level as properties and metrics. All
            // children under that prefix go into one array of nested objects, and each object is
            // filled by a recursive writeScope call.
            out.append(",\"").append(childPrefix).append("\":[");
            boolean first = true;
            for (MetricsScope child : scope.getChildren().get(childPrefix)) {
                if (first) {
                    first = false;
                } else {
                    out.append(',');
                }
                out.append('{');
                writeScope(out, child);
                out.append('}');
            }
            out.append("]");
        }
    }

    private void writeMap(final StringBuilder out, final Multimap<String, ?> map) {
        out.append('{');
        boolean first = true;
        for (String key : map.keySet()) {
            if (first) {
                first = false;
            } else {
                out.append(',');
            }
            out.append('"').append(key).append("\":");
            // For each key, every value in the multimap goes into one string. A key holding 3 and
            // 5 renders as "k":"3|5".
            writeValues(out, map.get(key));
        }
        out.append('}');
    }

    private void writeValues(final StringBuilder out, Collection<?> items) {
        out.append('"');
        boolean first = true;
        for (Object value : items) {
            if (first) {
                first = false;
            } else {
                out.append(VALUE_SEPARATOR);
            }
            // StringBuilder.append(Object) uses String.valueOf, so a null value is written as the
            // text null.
            out.append(value);
        }
        out.append('"');
    }

    @Override
    public String escape(String value) {
        return StringEscapeUtils.escapeJson(value);
    }

    @Override
    public void validatePrefix(String prefix) {
        // The prefix must be non-null, because equals is called on it. A reserved name makes
        // Validate throw IllegalArgumentException with the formatted message.
        Validate.isTrue(!prefix.equals(PROPERTIES) && !prefix.equals(METRICS),
                "Prefix cannot be '%s' or '%s'", PROPERTIES, METRICS);
    }

    @ConstructorProperties({"logger"})
    public RecsMetricsScopeLogger(Logger logger) {
        this.logger = logger;
    }
}
