/*
 * Holds a set of route patterns, each mapped to one or more targets, and picks the target for a
 * request path. A Builder queues additions on top of an optional existing set, and build() returns
 * a new instance rather than changing the old one. Each built set keeps three views of the same
 * pairs: a multimap of every pattern-target pair, a sorted map holding each pattern's first target
 * and declaration index, and a segment tree used for fast lookup. choose() asks the tree for a
 * candidate and confirms it. If that fails, it scans the sorted map in key order and returns the
 * first pattern that matches.
 */
package oracle.dbtools.http.routes;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

class RoutePatternSetImpl<T> implements RoutePatternSet<T> {

    /**
     * Copied into and out of the Builder; decides whether add() rejects a second target for a
     * pattern that already has one.
     */
    public boolean allowMultipleTargets;

    /**
     * Next declaration index to hand out; a Builder over this set continues numbering from here,
     * so indices keep increasing across successive modify() and build() rounds.
     */
    public int declarationIndex;

    /**
     * Every pattern-target pair, including extra targets for one pattern; entries() and the
     * builder's duplicate checks read this, not routes.
     */
    private final transient ImmutableMultiMap<RoutePattern, T> mappings;

    /**
     * One entry per pattern holding only the first target added for it; a TreeMap with no
     * comparator, so it is ordered by the patterns' natural ordering, which is also the order of
     * the fallback scan in choose().
     */
    private final NavigableMap<RoutePattern, RoutePatternTarget<T>> routes;

    /**
     * Built from the same pairs as mappings; its answer is only a candidate, checked against
     * routes and a full match before use.
     */
    private final transient PathNode<T> segmentTree;
    private RoutePatternSetImpl(
            final int declarationIndex,
            final NavigableMap<RoutePattern, RoutePatternTarget<T>> routes,
            final ImmutableMultiMap<RoutePattern, T> mappings,
            final PathNode<T> segmentTree) {
        this.declarationIndex = declarationIndex;
        this.routes = routes;
        this.mappings = mappings;
        this.segmentTree = segmentTree;
    }

    /**
     * Uses the path info for the tree lookup but matches the pattern against the whole UriRequest.
     * The scan over all routes runs when the path is null, the tree gives no candidate, the
     * candidate is not in routes, or it does not match; null means no pattern matched.
     */
    @Override
    public MatchedTarget<T> choose(final HttpServletRequest request) {
        final UriRequest uri = UriRequest.uriRequest(request);
        final String path = uri.getPathInfo();
        if (path != null) {
            final RoutePattern candidate = this.segmentTree.choose(path);
            if (candidate != null) {
                final RoutePatternTarget<T> target = this.routes.get(candidate);
                if (target != null) {
                    final RoutePatternMatch match = candidate.matches(uri);
                    if (match != null) {
                        return new MatchedTargetImpl<>(match, candidate, target.declarationOrder, target.target);
                    }
                }
            }
        }
        // The first matching pattern in key order wins, whatever its declaration index.
        for (final Entry<RoutePattern, RoutePatternTarget<T>> entry : this.routes.entrySet()) {
            final RoutePattern pattern = entry.getKey();
            final RoutePatternTarget<T> target = entry.getValue();
            final RoutePatternMatch match = pattern.matches(uri);
            if (match != null) {
                return new MatchedTargetImpl<>(match, pattern, target.declarationOrder, target.target);
            }
        }
        return null;
    }

    /**
     * Same two-stage lookup as the request overload, but it matches the bare path string.
     */
    @Override
    public MatchedTarget<T> choose(final String path) {
        final RoutePattern byPathSegment = this.segmentTree.choose(path);
        if (byPathSegment != null) {
            final RoutePattern candidate = byPathSegment;
            final RoutePatternTarget<T> target = this.routes.get(candidate);
            if (target != null) {
                final RoutePatternMatch match = candidate.matches(path);
                if (match != null) {
                    return new MatchedTargetImpl<>(match, candidate, target.declarationOrder, target.target);
                }
            }
        }
        for (final Entry<RoutePattern, RoutePatternTarget<T>> entry : this.routes.entrySet()) {
            final RoutePattern pattern = entry.getKey();
            final RoutePatternTarget<T> target = entry.getValue();
            final RoutePatternMatch match = pattern.matches(path);
            if (match != null) {
                return new MatchedTargetImpl<>(match, pattern, target.declarationOrder, target.target);
            }
        }
        return null;
    }

    public boolean containsKey(final Object key) {
        return this.routes.containsKey(key);
    }

    /**
     * Returns all pairs, so a pattern with several targets appears once per target.
     */
    @Override
    public ImmutableCollection<Entry<RoutePattern, T>> entries() {
        return this.mappings.entries();
    }

    /**
     * Only routes takes part, and RoutePatternTarget equality ignores declarationOrder, so two
     * sets with the same first target per pattern are equal even if their indices, extra targets
     * or allowMultipleTargets differ.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final RoutePatternSetImpl<?> other = (RoutePatternSetImpl<?>) obj;
        if (this.routes == null) {
            if (other.routes != null) {
                return false;
            }
        } else if (!this.routes.equals(other.routes)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.routes == null ? 0 : this.routes.hashCode());
        return result;
    }

    @Override
    public boolean isEmpty() {
        return this.routes.isEmpty();
    }

    @Override
    public Builder<T> modify() {
        return new Builder<>(this);
    }

    public int size() {
        return this.routes.size();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RoutePatternSetImpl [routes=");
        builder.append(this.routes);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Shared parser that turns pattern strings into RoutePattern values for Builder.add(String,
     * T).
     */
    private static RoutePatterns ROUTE_PATTERNS = RoutePatterns.getInstance();

    /**
     * Collects pending pairs in overrides on top of an existing set, which is null when starting
     * empty; nothing is combined until build().
     */
    static class Builder<T> implements RoutePatternSet.Builder<T> {

        private boolean allowMultipleTargets;

        private final RoutePatternSetImpl<T> existing;

        private final ImmutableMultiMap.Builder<RoutePattern, T> overrides;

        Builder(final RoutePatternSetImpl<T> existing) {
            this.existing = existing;
            this.overrides = Immutables.multiMaps()
                    .builder();
            // A builder over an existing set keeps that set's duplicate rule unless
            // allowMultipleTargets() changes it.
            this.allowMultipleTargets = (existing == null) ? false : existing.allowMultipleTargets;
        }

        @Override
        public RoutePatternSetImpl.Builder<T> add(final RoutePattern route, final T target) {
            Objects.requireNonNull(target);
            final Object existingTargets = (this.existing == null) ? Immutables.lists()
                    .empty() : this.existing.mappings.values(route);
            if (!this.allowMultipleTargets) {
                if (!((ImmutableCollection<T>) existingTargets).isEmpty()) {
                    throw new DuplicateRoutePatternException(existingTargets, route);
                }
            }

            final T existingOverride = (T) this.overrides.get(route);
            if (!this.allowMultipleTargets && existingOverride != null) {
                if (!existingOverride.equals(target)) {
                    throw new DuplicateRoutePatternException(existingOverride, route);
                }
            } else if (!target.equals(existingOverride)) {
                this.overrides.add(route, target);
            }
            return this;
        }

        @Override
        public RoutePatternSetImpl.Builder<T> add(final RoutePatternSet<T> existing) {
            for (final Entry<RoutePattern, T> mapping : existing.entries()) {
                add(mapping.getKey(), mapping.getValue());
            }
            return this;
        }

        @Override
        public RoutePatternSetImpl.Builder<T> add(final String pattern, final T target) {
            final RoutePattern route = ROUTE_PATTERNS.routePattern(pattern);
            return add(route, target);
        }

        @Override
        public RoutePatternSet.Builder<T> allowMultipleTargets(final boolean allowMultipleTargets) {
            this.allowMultipleTargets = allowMultipleTargets;
            return this;
        }

        @Override
        public RoutePatternSet<T> build() {
            if ((this.existing != null) && this.overrides.isEmpty()) {
                return this.existing;
            }
            // store declaration order of each pattern in collection
            int declarationIndex = (this.existing == null) ? (0)
                    : (this.existing.declarationIndex);

            // build segment tree
            final PathNode<T> segmentTree = PathNode.root();

            final ImmutableMultiMap.Builder<RoutePattern, T> mappings = Immutables.multiMaps()
                    .builder();
            if (this.existing != null) {
                mappings.add(this.existing.mappings);
                for (final Entry<RoutePattern, T> entry : this.existing.mappings.entries()) {
                    segmentTree.add(entry.getKey(), entry.getValue());
                }
            }

            final ImmutableMultiMap<RoutePattern, T> overrides = this.overrides.build();
            final NavigableMap<RoutePattern, RoutePatternTarget<T>> routes = new TreeMap<>((this.existing == null) ? (Collections.emptyMap())
                    : (this.existing.routes));

            for (final Entry<RoutePattern, T> entry : overrides.entries()) {
                final RoutePattern pattern = entry.getKey();
                final T value = entry.getValue();
                // Pairs already present are skipped without using up an index. A new pair takes
                // the current index and bumps it: over an existing set with index 2, adding /a and
                // /b gives them 2 and 3, and the new set index 4. putIfAbsent keeps a pattern's
                // first target in routes, so later targets live only in mappings and the tree.
                if (mappings.addIfAbsent(pattern, value)) {
                    routes.putIfAbsent(pattern, new RoutePatternTarget<>(declarationIndex, value));
                    segmentTree.add(pattern, value);
                    declarationIndex++;
                }
            }
            final RoutePatternSetImpl<T> built = new RoutePatternSetImpl<>(declarationIndex, routes, mappings.build(), segmentTree);
            // Set after construction because the constructor does not take it.
            built.allowMultipleTargets = this.allowMultipleTargets;
            return built;
        }

        /**
         * Builds a whole new set on every call just to print it.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Result of choose(): the match's parameters plus the pattern, its declaration index and a set
     * holding the single target stored in routes for that pattern.
     */
    private static final class MatchedTargetImpl<T> implements MatchedTarget<T> {

        private final int index;

        private final RoutePatternMatch match;

        private final RoutePattern pattern;

        private final Set<T> targets;

        private MatchedTargetImpl(
                final RoutePatternMatch match,
                final RoutePattern pattern,
                final int index,
                final T target) {
            this.match = match;
            this.pattern = pattern;
            this.index = index;
            this.targets = new LinkedHashSet<>();
            this.targets.add(target);
        }

        @Override
        public int index() {
            return this.index;
        }

        @Override
        public MultiMap<String, String> parameters() {
            return this.match.parameters();
        }

        @Override
        public MultiMap<String, String> parameters(final boolean decode) {
            return this.match.parameters(decode);
        }

        @Override
        public RoutePattern pattern() {
            return this.pattern;
        }

        @Override
        public Set<T> targets() {
            return this.targets;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("MatchedRequestPattern [index=");
            builder.append(this.index);
            builder.append(", pattern=");
            builder.append(this.pattern);
            builder.append(", match=");
            builder.append(this.match);
            builder.append(", targets=");
            builder.append(this.targets);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * A pattern's first target together with the declaration index it was added at.
     */
    private static class RoutePatternTarget<T> {

        private final transient int declarationOrder;

        /**
         * Hash of the target, cached at construction; equals compares it first as a cheap mismatch
         * test before comparing the targets themselves.
         */
        private final transient int hashCode;

        private final T target;

        RoutePatternTarget(final int declarationOrder, final T target) {
            this.declarationOrder = declarationOrder;
            this.target = target;
            this.hashCode = Objects.hash(target);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof RoutePatternTarget)) {
                return false;
            }
            final RoutePatternTarget<?> other = (RoutePatternTarget<?>) obj;
            return (this.hashCode == other.hashCode) && Objects.equals(this.target, other.target);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.target);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("RoutePatternMappingImpl [declarationOrder=");
            builder.append(this.declarationOrder);
            builder.append(", target=");
            builder.append(this.target);
            builder.append("]");
            return builder.toString();
        }
    }
}
