/*
 * A naming strategy that produces no metric names: for any scope, every name maps to an empty
 * immutable set.
 */
package com.oracle.pic.commons.metrics.naming;

import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.metrics.MetricsScope;

import java.util.Set;
import java.util.function.Function;

public class NopMetricsNamingStrategy implements MetricsNamingStrategy {

    @Override
    public Function<String, Set<String>> createNamesGenerator(MetricsScope scope) {
        return (name) -> ImmutableSet.of();
    }
}
