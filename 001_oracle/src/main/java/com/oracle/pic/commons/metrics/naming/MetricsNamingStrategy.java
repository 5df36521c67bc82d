package com.oracle.pic.commons.metrics.naming;

import com.oracle.pic.commons.metrics.MetricsScope;

import java.util.Set;
import java.util.function.Function;

/**
 * Maps a scope to a function from a metric name to the set of names produced for it.
 */
public interface MetricsNamingStrategy {
    /**
     * Creates a function to generate metrics names for the given scope.
     */
    Function<String, Set<String>> createNamesGenerator(MetricsScope scope);
}
