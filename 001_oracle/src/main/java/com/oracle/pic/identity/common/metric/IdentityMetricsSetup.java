/*
 * Builds the naming strategy that drops noisy or deeply nested metrics. metricsStrategy wraps
 * SimpleMetricsNamingStrategy in a FilteringNamingStrategy with one predicate for metric names and
 * one for scopes. Both predicates reject anything that fully matches a pattern from BLACKLIST, and
 * the scope predicate also walks the parent chain to reject scopes nested beyond a fixed depth.
 */
package com.oracle.pic.identity.common.metric;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.naming.FilteringNamingStrategy;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.metrics.naming.SimpleMetricsNamingStrategy;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class IdentityMetricsSetup {
    /**
     * The maximum supported level of scopes. Anything deeper than this will be filtered out.
     */
    public static final int MAX_SCOPE_LEVEL = 4;

    /**
     * Will filter out either scope or metric names if either of them matches one of these patterns.
     * The patterns are meant to filter out noise from the metrics.
     */
    private static final String[] BLACKLIST = new String[] {
            ".*\\.beginTx\\..*",
            ".*\\.commitTx\\..*",
            ".*\\.failTx\\..*",
            ".*\\.abortTx\\..*",
            ".*\\.getValue\\..*",
            ".*\\.getValues\\..*",
            ".*\\.rangeGetValues\\..*",
            ".*\\.setValue\\..*",
            ".*\\.putValue\\..*",
            ".*\\.deleteValue\\..*",
            ".*\\.scanValues\\..*",
            ".*\\.scanRawValues\\..*",
            ".*\\.collectGarbage\\..*",
            ".*\\.collectKievGarbage\\..*",
            ".*\\.collectTransactionGarbage\\..*",
            ".*connectionSource\\..*",
            ".*\\.transactor\\..*",
    };

    /**
     * Compiled once at class load. matches() requires the whole name to match, so each pattern is
     * wrapped in .* to find its fragment anywhere in the name.
     */
    private static final List<Pattern> BLACKLIST_PATTERNS =
            Arrays.stream(BLACKLIST)
                    .map(Pattern::compile)
                    .collect(Collectors.toList());

    /**
     * Returns false if the name matches any of the blacklisted patterns.
     */
    private static boolean isNotBlacklisted(String name) {
        for (Pattern pattern : BLACKLIST_PATTERNS) {
            if (pattern.matcher(name).matches()) {
                return false;
            }
        }

        return true;
    }

    public static MetricsNamingStrategy metricsStrategy() {
        final Predicate<MetricsScope> scopePredicate = (scope) -> {
            // The depth is checked before it is incremented, so a chain of five scopes passes with
            // levels 0 to 4, and a sixth scope sees level 5 and is rejected.
            int level = 0;
            final Deque<MetricsScope> scopeStack = new ArrayDeque<>();
            MetricsScope currentScope = scope;
            while (currentScope != null) {
                if (level > MAX_SCOPE_LEVEL) {
                    return false;
                }
                level++;
                // push places each scope at the head, so after the walk the root comes first and
                // the prefixes join from root to leaf; a root "a" with child "b" gives "a.b".
                scopeStack.push(currentScope);
                currentScope = currentScope.getParent();
            }
            final String fullPrefix =
                    scopeStack.stream()
                            .map(MetricsScope::getPrefix)
                            .collect(Collectors.joining("."));
            // The joined prefix must match a pattern in full: "db.transactor.x" is rejected by the
            // transactor pattern, while "db.transactor" is kept because nothing follows the last
            // dot.
            return isNotBlacklisted(fullPrefix);
        };
        final Predicate<String> namePredicate = (name) -> isNotBlacklisted(name);
        return new FilteringNamingStrategy(namePredicate, scopePredicate, new SimpleMetricsNamingStrategy());
    }
}
