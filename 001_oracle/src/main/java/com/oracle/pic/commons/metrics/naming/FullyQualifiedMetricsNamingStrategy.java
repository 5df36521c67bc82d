package com.oracle.pic.commons.metrics.naming;

import com.google.common.base.Joiner;
import com.oracle.pic.commons.metrics.MetricsScope;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Builds a fully qualified metrics name by combining each scope in the hierarchy.
 */
public class FullyQualifiedMetricsNamingStrategy implements MetricsNamingStrategy {

    private static final String DELIM = ".";
    private static final Joiner JOINER = Joiner.on(DELIM).skipNulls();

    @Override
    public Function<String, Set<String>> createNamesGenerator(MetricsScope scope) {
        //One prefix is generated for every combination that picks, for each scope from the root down,
        //either its prefix or one of its secondary prefixes. The parts are joined with DELIM.

        //Convert the metrics scope chain into a deque, root first:
        Deque<MetricsScope> scopeStack = new ArrayDeque<>();
        MetricsScope current = scope;
        while (current != null) {
            // push adds at the head, so iteration runs from the root down to this scope.
            scopeStack.push(current);
            current = current.getParent();
        }

        //For each item of the scope stack, calculate the new prefixes:
        Set<List<String>> allPrefixes = new HashSet<>();
        // Starts with one empty list so the root has something to extend.
        allPrefixes.add(new ArrayList<>());
        // The number of prefixes is the product over the scopes of one plus each scope's secondary
        // count. E.g. root "a" with secondary "x" and child "b" give "a.b." and "x.b.".
        for (MetricsScope currentScope : scopeStack) {
            Set<List<String>> next = new HashSet<>();
            for (List<String> oldPrefix : allPrefixes) {
                 next.add(lengthen(oldPrefix, currentScope.getPrefix()));
                    for (String suffix : currentScope.getSecondaryPrefixes()) {
                        next.add(lengthen(oldPrefix, suffix));
                    }
            }
            allPrefixes = next;
        }

        // Each prefix ends with DELIM and null parts are skipped. Prefixes are computed once per
        // scope, so the generator only concatenates.
        final Set<String> joined = allPrefixes.stream()
                .map(list -> JOINER.join(list) + DELIM)
                .collect(Collectors.toSet());

        //Build up the metrics *name generator*:
        return (name) -> joined.stream()
                .map(prefix -> prefix + name)
                .collect(Collectors.toSet());
    }

    private List<String> lengthen(List<String> oldPrefix, String suffix) {
        final List<String> longer = new ArrayList<>(oldPrefix.size() + 1);
        longer.addAll(oldPrefix);
        longer.add(suffix);
        return longer;
    }
}
