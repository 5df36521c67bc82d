/*
 * Merges the names made by several strategies. Each delegate builds its generator once for the
 * scope. The returned function applies all of them to a name and unions the results into one set,
 * so the same name from two delegates appears once. With no delegates, every name maps to an empty
 * set.
 */
package com.oracle.pic.commons.metrics.naming;

import com.google.common.collect.Lists;
import com.oracle.pic.commons.metrics.MetricsScope;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Expands the given name into multiple names using a set of delegate naming strategies.
 */
public class ComposingMetricsNamingStrategy implements MetricsNamingStrategy {

    private final List<MetricsNamingStrategy> delegates;

    public ComposingMetricsNamingStrategy(MetricsNamingStrategy... delegates) {
        // The varargs array is copied into a new list.
        this.delegates = Lists.newArrayList(delegates);
    }

    @Override
    public Function<String, Set<String>> createNamesGenerator(MetricsScope scope) {
        final List<Function<String, Set<String>>> delegateGenerators = delegates.stream()
                .map(delegate -> delegate.createNamesGenerator(scope))
                .collect(Collectors.toList());
        return (name) -> delegateGenerators.stream()
                .flatMap(gen -> gen.apply(name).stream())
                .collect(Collectors.toSet());
    }
}
