/*
 * Names a metric by joining it with the scope's own prefix and with each of its secondary
 * prefixes, using a dot. Parent scopes are not used.
 */
package com.oracle.pic.commons.metrics.naming;

import com.google.common.base.Joiner;
import com.oracle.pic.commons.metrics.MetricsScope;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Builds metrics names by joining the scope's prefix, and each of its secondary prefixes, with the name.
 */
public class SimpleMetricsNamingStrategy implements MetricsNamingStrategy {

    private static final String DELIM = ".";
    private static final Joiner JOINER = Joiner.on(DELIM).skipNulls();

    @Override
    public Function<String, Set<String>> createNamesGenerator(MetricsScope scope) {
        return (name) -> {
            Set<String> result = new HashSet<>();
            // The Joiner skips nulls, so a null prefix gives the bare name. With prefix api,
            // secondary v1 and name count, the result is {api.count, v1.count}.
            result.add(JOINER.join(scope.getPrefix(), name));
            for (String secondaryPrefix : scope.getSecondaryPrefixes()) {
                result.add(JOINER.join(secondaryPrefix, name));
            }
            return result;
        };
    }
}
