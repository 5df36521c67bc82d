package com.oracle.pic.commons.metrics.naming;

import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.util.RateLimitedLogWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates names according to a configured set of filters for scopes and metrics
 */
public class FilteringNamingStrategy implements MetricsNamingStrategy {
    private static final Logger log = LoggerFactory.getLogger(FilteringNamingStrategy.class);
    private final Predicate<String> namePredicate;
    private final Predicate<MetricsScope> scopePredicate;
    private final MetricsNamingStrategy delegate;

    /**
     * One writer is shared by all instances, so the skipped-scope message is rate-limited across
     * all of them.
     */
    private static final RateLimitedLogWriter limitedLogger = new RateLimitedLogWriter(log, 10_000);

    public FilteringNamingStrategy(@NonNull Predicate<String> namePredicate, @NonNull Predicate<MetricsScope> scopePredicate,
                                   @NonNull MetricsNamingStrategy delegate) {
        this.namePredicate = namePredicate;
        this.scopePredicate = scopePredicate;
        this.delegate = delegate;
    }

    /**
     * A naming strategy which limits emission to core and child namespaces up to a configured depth.
     *
     * @param delegate        Delegate which produces names
     * @param maxLevelToEmit  The depth in the hierarchy that will be emitted.  If this value is 0 then only the core
     *                        namespace will be emitted.  All metrics at namespaces <= maxLevelToEmit will be emitted.
     * @return The filtering metrics naming strategy, which limits emission
     */
    public static FilteringNamingStrategy byLevel(@NonNull MetricsNamingStrategy delegate, final int maxLevelToEmit) {
        // Every name passes; only scope depth filters.
        Predicate<String> namePredicate = name -> true;
        Predicate<MetricsScope> scopePredicate = (scope) -> {
            // The chain is shown root first, e.g. "root -> a -> b".
            if (log.isTraceEnabled()) {
                List<String> stack = new ArrayList<>();
                MetricsScope current = scope;
                while (current != null) {
                    stack.add(0, current.getPrefix());
                    current = current.getParent();
                }
                log.trace("Current Scope: {}", stack.stream().collect(Collectors.joining(" -> ")));
            }
            // This returns false once the scope has more than maxLevelToEmit ancestors. With
            // maxLevelToEmit 1, the root and its children pass and grandchildren fail; a negative
            // value rejects every scope, the root included.
            int level = 0;
            MetricsScope current = scope;

            while (current != null) {
                if (level > maxLevelToEmit) {
                    return false;
                }
                level++;
                current = current.getParent();
            }
            return true;
        };
        return new FilteringNamingStrategy(namePredicate, scopePredicate, delegate);
    }

    /**
     * A naming strategy which filters metric emission according to a set of regex patterns.  The resulting predicate
     * returns true if any of the patterns match.
     *
     * @param delegate              Delegate naming strategy
     * @param includeRegexPatterns  A list of one or more regexes, one of which must match for a metric to be emitted.
     * @return A new FilteringNamingStrategy which filters according to the provided regex.
     */
    public static FilteringNamingStrategy byRegex(@NonNull MetricsNamingStrategy delegate, final String... includeRegexPatterns) {
        // An empty list throws IllegalArgumentException, and a malformed regex throws
        // PatternSyntaxException here rather than when matching.
        Validate.isTrue(includeRegexPatterns.length > 0, "Must supply at least one regex");
        List<Pattern> patterns = new ArrayList<>();
        for (String regex : includeRegexPatterns) {
            patterns.add(Pattern.compile(regex));
        }
        Predicate<String> namePredicate = (name) -> {
            for (Pattern pattern : patterns) {
                // matches() requires the whole name to match, e.g. "req.*" accepts "requests" but
                // "req" does not.
                if (pattern.matcher(name).matches()) {
                    return true;
                }
            }
            return false;
        };
        Predicate<MetricsScope> scopePredicate = (scope) -> true;
        return new FilteringNamingStrategy(namePredicate, scopePredicate, delegate);
    }

    @Override
    public Function<String, Set<String>> createNamesGenerator(MetricsScope scope) {
        // A rejected scope never reaches the delegate and produces an empty set for every name.
        if (!scopePredicate.test(scope)) {
            limitedLogger.info("scopePredicate", "The scope with prefix {} does not pass the scopePredicate. It will not generate metrics", scope.getPrefix());
            return (name) -> ImmutableSet.of();
        }
        Function<String, Set<String>> delegateFunction = delegate.createNamesGenerator(scope);
        // The name predicate sees the delegate's full generated names, not the bare metric name.
        return (name) -> delegateFunction.apply(name).stream().filter(namePredicate).collect(Collectors.toSet());
    }
}
