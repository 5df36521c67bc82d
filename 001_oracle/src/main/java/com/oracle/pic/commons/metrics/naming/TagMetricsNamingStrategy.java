package com.oracle.pic.commons.metrics.naming;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.Tags;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Naming strategy that produces metric names with tags (but no dimensions). With the default format the names
 * have the form:
 *
 * <p><pre>{@code name/tag}</pre></p>
 */
public class TagMetricsNamingStrategy implements MetricsNamingStrategy {

    private static final String DEFAULT_FORMAT = "%s/%s";

    private final String format;

    /**
     * @deprecated use {@link #TagMetricsNamingStrategy(String)} instead
     */
    @Deprecated
    public TagMetricsNamingStrategy() {
        this(DEFAULT_FORMAT);
    }

    /**
     * Creates a new naming strategy that formats names with the given formatting string, passing the metric name
     * and tag as the two formatting values in that order
     * @param format The formatting string used for generating names
     */
    public TagMetricsNamingStrategy(@NonNull final String format) {
        // The format receives the name and then the tag as arguments; too few placeholders is
        // accepted, too many throw when formatting.
        this.format = format;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Function<String, Set<String>> createNamesGenerator(MetricsScope scope) {
        // Tags are read on every call, not when the generator is created. Each tag gives one name,
        // e.g. "n" with tags "" and "t" gives "n" and "n/t" under the default format. With no tags
        // the set is empty.
        return name -> Tags.getTags().stream()
                .map(tag -> {
                    // An empty string tag is treated as no tag
                    if (tag.isEmpty()) {
                        return name;
                    }
                    return String.format(format, name, tag);
                })
                .collect(Collectors.toSet());
    }
}
