package com.oracle.pic.kiev;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for helping with common use-cases around Metrics naming.
 *
 * Metrics are reported under kiev.<data_store>, and depending on the chosen strategy also per bucket
 * and per index. {@link #withTopLevelMetrics} is deprecated and behaves like {@link #withDetailedMetrics}.
 */
public class KievMetricsNamingStrategyUtil {

    private static final Logger log = LoggerFactory.getLogger(KievMetricsNamingStrategyUtil.class);

    /**
     * Qualified names longer than this are dropped with a warning instead of being reported.
     */
    private static final int MAX_METRIC_NAME_LENGTH = 200;

    /**
     * skipNulls lets an absent bucket or index vanish. For example, ("kiev", "s", null, null,
     * "get", "time") joins to "kiev.s.get.time".
     */
    private static final Joiner JOINER = Joiner.on(".").skipNulls();

    /**
     * Deprecated; returns the same builder as {@link #withDetailedMetrics}.
     */
    @Deprecated
    public static Builder withTopLevelMetrics() {
        return new Builder(false);
    }

    /**
     * Reports metrics for the KIEV constructs like data-store, bucket and index, on a more granular scope.
     */
    public static Builder withDetailedMetrics() {
        return new Builder(false);
    }

    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Builder {

        // when set, metrics are only reported for scopes directly at the top of the kiev scope stack
        private final boolean topLevelOnly;

        /**
         * Reports a metric under the datastore, prefixed with the enclosing kiev scopes.
         *
         * E.g {@code orange} will be reported as {@code kiev.<data-store>.<kiev-scopes>.orange}
         */
        public MetricsNamingStrategy perDataStoreStrategy() {
            // Returns no names when the scope has no enclosing scope tagged with a data store, so
            // other metrics are not reported by this strategy.
            return (scope) -> (originalName) -> {
                final ArrayDeque<MetricsScope> kievStack = getKievScopeStack(scope);
                final String dataStore = validateStackAndGetDatastore(kievStack, topLevelOnly);

                if (dataStore == null) {
                    return Collections.emptySet();
                }

                return generateAllQualifiedNames(dataStore, null, null, kievStack, originalName);
            };
        }

        /**
         * Reports a metric under the datastore, and also under the bucket if one exists.
         *
         * E.g {@code orange} will be reported as:
         * 1. {@code kiev.<data-store>.<kiev-scopes>.orange}
         * 2. {@code kiev.<data-store>.<bucket>.<kiev-scopes>.orange}
         */
        public MetricsNamingStrategy perBucketStrategy() {
            return (scope) -> (originalName) -> {
                final ArrayDeque<MetricsScope> kievStack = getKievScopeStack(scope);
                final String dataStore = validateStackAndGetDatastore(kievStack, topLevelOnly);

                if (dataStore == null) {
                    return Collections.emptySet();
                }

                // The bucket is read from the outermost data-store-tagged scope at the head of the
                // stack, not from inner scopes.
                final String bucket = getProperty(kievStack.peek(), KievMetrics.BUCKET_PROPERTY);
                return generateAllQualifiedNames(dataStore, bucket, null, kievStack, originalName);
            };
        }

        /**
         * Reports a metric under the datastore, the bucket and the index, where they exist.
         */
        public MetricsNamingStrategy perBucketAndIndexStrategy() {
            return (scope) -> (originalName) -> {
                final ArrayDeque<MetricsScope> kievStack = getKievScopeStack(scope);
                final String dataStore = validateStackAndGetDatastore(kievStack, topLevelOnly);
                if (dataStore == null) {
                    return Collections.emptySet();
                }
                // The bucket and index are both read from the outermost kiev scope only.
                final MetricsScope kievParent = kievStack.peek();
                final String bucket = getProperty(kievParent, KievMetrics.BUCKET_PROPERTY);
                final String index = getProperty(kievParent, KievMetrics.INDEX_PROPERTY);
                return generateAllQualifiedNames(dataStore, bucket, index, kievStack, originalName);
            };
        }
    }

    // When top level is true, the metric can be reported at only the top-level.
    private static String validateStackAndGetDatastore(ArrayDeque<MetricsScope> stack, boolean topLevelOnly) {
        // A null stack means there is no kiev ancestor. With topLevelOnly set, nested kiev scopes
        // report nothing.
        if (stack == null || (topLevelOnly && stack.size() > 1)) {
            return null;
        }

        return getProperty(stack.peek(), KievMetrics.DATA_STORE_PROPERTY);
    }

    /**
     * Only the first value recorded for the property is used.
     */
    private static String getProperty(MetricsScope scope, String property) {
        if (scope.getProperties().containsKey(property)) {
            return scope.getProperties().get(property).get(0);
        }

        return null;
    }

    private static Set<String> generateAllQualifiedNames(
            String dataStore,
            @Nullable String bucket,
            @Nullable String index,
            ArrayDeque<MetricsScope> stack,
            String originalName) {
        final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        // Joins the prefixes from the outermost kiev scope down to the current scope, for example
        // "put.write".
        final String stackName = stack.stream().map(MetricsScope::getPrefix).collect(Collectors.joining("."));

        // generate name where bucket and index are null
        dataStore = dataStore.replaceAll(" ", "_");
        Optional<String> baseMetric = generateQualifiedName(dataStore, null, null, stackName, originalName);
        baseMetric.ifPresent(builder::add);

        // generate name when bucket is specified
        if (bucket != null) {
            bucket = bucket.replaceAll(" ", "_");
            Optional<String> bucketMetric = generateQualifiedName(dataStore, bucket, null, stackName, originalName);
            bucketMetric.ifPresent(builder::add);
        }

        // generate name when both bucket and index are specified
        if (bucket != null && index != null) {
            index = index.replaceAll(" ", "_");
            Optional<String> indexMetric = generateQualifiedName(dataStore, bucket, index, stackName, originalName);
            indexMetric.ifPresent(builder::add);
        }

        // Gives up to three names. For example, store "s", bucket "b", index "i", stack "get" and
        // name "time" give kiev.s.get.time, kiev.s.b.get.time and kiev.s.b.i.get.time.
        return builder.build();
    }

    private static Optional<String> generateQualifiedName(
            String dataStore,
            @Nullable String bucket,
            @Nullable String index,
            String stackName,
            String originalName) {
        final String qualifiedName = JOINER.join(KievMetrics.KIEV_PREFIX, dataStore, bucket, index, stackName, originalName);
        // Each variant is length-checked on its own, so a long index name can drop only the index
        // variant.
        if (qualifiedName.length() > MAX_METRIC_NAME_LENGTH) {
            log.warn("Dropping bucket-specific metric {} because it is too long", qualifiedName);
            return Optional.empty();
        } else {
            return Optional.of(qualifiedName);
        }
    }

    /**
     * Will get the stack of enclosing kiev related scopes, or null if this metrics scope is not contained in a KievMetrics
     */
    private static ArrayDeque<MetricsScope> getKievScopeStack(MetricsScope scope) {
        // Walks the parents to build a root-first stack, then discards outer scopes until the
        // first one tagged with a data store. Iteration then runs from that scope down to the
        // given scope.
        final ArrayDeque<MetricsScope> scopeStack = new ArrayDeque<>();
        while (scope != null) {
            scopeStack.push(scope);
            scope = scope.getParent();
        }
        while (!scopeStack.isEmpty()) {
            if (scopeStack.peek().getProperties().containsKey(KievMetrics.DATA_STORE_PROPERTY)) {
                break;
            }
            scopeStack.pop();
        }
        return scopeStack.isEmpty() ? null : scopeStack;
    }
}
