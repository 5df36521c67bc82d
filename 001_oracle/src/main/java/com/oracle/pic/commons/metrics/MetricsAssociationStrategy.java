package com.oracle.pic.commons.metrics;

/**
 * This interface is responsible for abstracting responsibility (or taking responsibility) of associating
 * currently active {@link MetricsScope} with logged messages.
 */
public interface MetricsAssociationStrategy {
    /**
     * Default no-op association strategy. Ignores all attempts to change current scope
     */
    MetricsAssociationStrategy NONE = new MetricsAssociationStrategy() {
        // Values passed to set are discarded, so get always returns null.
        public void set(MetricsScope value) {
        }

        public MetricsScope get() {
            return null;
        }

        public void clear() {
        }
    };

    /**
     * This is a simple single value implementation of this interface.
     * This will work fine for single threaded apps but will cause issues in multi threaded apps.
     * WARNING: <b>Do not use this in a production environment!</b>
     */
    MetricsAssociationStrategy SIMPLE = new MetricsAssociationStrategy() {
        // A single field shared by every thread. A set on one thread replaces the scope that all
        // other threads see.
        private MetricsScope current;

        public MetricsScope get() {
            return current;
        }

        public void set(MetricsScope scope) {
            current = scope;
        }

        public void clear() {
            current = null;
        }
    };

    /**
     * This is a thread local implementation of this interface. Each thread will have its own current {@link MetricsScope}
     */
    MetricsAssociationStrategy THREAD = new MetricsAssociationStrategy() {
        // Each thread sees only the scope it set itself, and null before its first set.
        private ThreadLocal<MetricsScope> CURRENT = new ThreadLocal<MetricsScope>();

        public void set(MetricsScope value) {
            CURRENT.set(value);
        }

        public MetricsScope get() {
            return CURRENT.get();
        }

        /**
         * Recommended. All thread local data must be freed regularly since thread pools may continue to exist.
         */
        public void clear() {
            // remove drops this thread's entry entirely rather than storing null, so pooled
            // threads do not keep the scope reachable.
            CURRENT.remove();
        }
    };

    /**
     * @return The currently active ambient {@link MetricsScope}
     */
    MetricsScope get();

    /**
     * Set the current ambient {@link MetricsScope}.
     *
     * @param scope the scope to set as current and ambient
     */
    void set(MetricsScope scope);

    /**
     * Clears the current ambient {@link MetricsScope}. This should clean up any storage used by active
     * {@link MetricsScope}s.
     */
    void clear();
}
