package com.oracle.pic.commons.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.loggers.MetricsScopeLogger;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.metrics.validators.DefaultNameValidator;
import com.oracle.pic.commons.metrics.validators.NameValidator;

import java.time.Clock;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the default implementation of a {@link MetricsScopeFactory}.
 */
public class DefaultMetricsScopeFactory implements MetricsScopeFactory {
    private static final Logger log = LoggerFactory.getLogger(DefaultMetricsScopeFactory.class);

    private final MetricEmitter emitter;
    private final MetricsScopeLogger logger;
    private final MetricsAssociationStrategy associationStrategy;
    private final MetricsNamingStrategy namingStrategy;
    private final NameValidator nameValidator;
    private final Clock clock;

    /**
     * Create a new metrics scope factory.
     *
     * @param emitter             used emit metrics (also to know when to flush)
     * @param logger              used to create a logger for each scope
     * @param associationStrategy used to determine how to associated new metrics scopes
     * @param namingStrategy      used to perform metric naming
     */
    @Inject
    public DefaultMetricsScopeFactory(@NonNull MetricEmitter emitter,
                                      @NonNull MetricsScopeLogger logger,
                                      @NonNull MetricsAssociationStrategy associationStrategy,
                                      @NonNull MetricsNamingStrategy namingStrategy) {
        // Entry point for injection. It fixes the clock to the UTC system clock, and the next
        // constructor adds a DefaultNameValidator.
        this(emitter, logger, associationStrategy, namingStrategy, Clock.systemUTC());
    }

    /**
     * Create a new metrics scope factory.
     *
     * @param emitter             used emit metrics (also to know when to flush)
     * @param logger              used to create a logger for each scope
     * @param associationStrategy used to determine how to associated new metrics scopes
     * @param namingStrategy      used to to perform metric naming
     * @param clock               used for timers and timestamp generation. Should almost always be {@link Clock#systemUTC()}
     */
    protected DefaultMetricsScopeFactory(@NonNull MetricEmitter emitter,
                                         @NonNull MetricsScopeLogger logger,
                                         @NonNull MetricsAssociationStrategy associationStrategy,
                                         @NonNull MetricsNamingStrategy namingStrategy,
                                         @NonNull Clock clock) {
        // Adds a DefaultNameValidator, so subclasses that only choose a clock still get standard
        // name validation.
        this(emitter, logger, associationStrategy, namingStrategy, new DefaultNameValidator(), clock);
    }

    /**
     * Create a new metrics scope factory with a custom name validator.
     *
     * @param emitter             used emit metrics (also to know when to flush)
     * @param logger              used to create a logger for each scope
     * @param associationStrategy used to determine how to associated new metrics scopes
     * @param namingStrategy      used to perform metric naming
     * @param nameValidator       controls how validation is performed on metric names.
     * @param clock               used for timers and timestamp generation. Should almost always be {@link Clock#systemUTC()}
     */
    protected DefaultMetricsScopeFactory(@NonNull MetricEmitter emitter,
                                         @NonNull MetricsScopeLogger logger,
                                         @NonNull MetricsAssociationStrategy associationStrategy,
                                         @NonNull MetricsNamingStrategy namingStrategy,
                                         @NonNull NameValidator nameValidator,
                                         @NonNull Clock clock) {
        // The same collaborator instances are handed to every scope this factory creates.
        this.emitter = emitter;
        this.logger = logger;
        this.associationStrategy = associationStrategy;
        this.clock = clock;
        this.namingStrategy = namingStrategy;
        this.nameValidator = nameValidator;
    }

    /**
     * Create a new metrics scope factory, for testing only!
     *
     * @param emitter             used emit metrics (also to know when to flush)
     * @param logger              used to create a logger for each scope
     * @param associationStrategy used to determine how to associated new metrics scopes
     * @param namingStrategy      used to process arguments and names
     * @param clock               used for timers and timestamp generation. Probably a mock to assist your tests
     */
    @VisibleForTesting
    public static DefaultMetricsScopeFactory createTestFactory(@NonNull MetricEmitter emitter,
                                                               @NonNull MetricsScopeLogger logger,
                                                               @NonNull MetricsAssociationStrategy associationStrategy,
                                                               @NonNull MetricsNamingStrategy namingStrategy,
                                                               @NonNull Clock clock) {
        // Goes through the clock-taking constructor, so test factories still validate names with
        // DefaultNameValidator.
        return new DefaultMetricsScopeFactory(emitter, logger, associationStrategy, namingStrategy, clock);
    }

    /**
     * Creates an attached scope. The previously current scope becomes its implicit parent, and the
     * new scope becomes current.
     */
    @Override
    public MetricsScope create(String prefix, String[] secondaryPrefixes, boolean autoTimer, boolean autoFault) {
        // This is null when nothing is associated, for example always under NONE, or on a thread
        // that has never set a scope under THREAD.
        MetricsScope implicitParent = associationStrategy.get();
        if (implicitParent != null && implicitParent.isClosed()) {
            // This only warns, and the scope is still created with the closed parent. The
            // RuntimeException is passed only so the log shows a stack trace of the calling code.
            log.warn("Implicit parent scope already closed! Metrics from this scope may be emitted but will not be " +
                            "logged. This indicates a misuse of the MetricsAssociationStrategy. If your code does not modify " +
                            "the strategy directly this is a bug in the metrics library.",
                    new RuntimeException());
        }
        MetricsScope result = new MetricsScope(emitter, logger, associationStrategy, namingStrategy, nameValidator,
                clock, implicitParent, prefix, secondaryPrefixes, autoTimer, autoFault);
        // From here on, current() returns the new scope until something sets or clears the
        // strategy again.
        associationStrategy.set(result);
        return result;
    }

    @Override
    public MetricsScope create(String prefix, boolean autoTimer, boolean autoFault) {
        // No secondary prefixes is passed as an empty array, never null.
        return create(prefix, new String[0], autoTimer, autoFault);
    }

    /**
     * Parent scopes are detached. They get the NONE strategy and a null parent, so creating one
     * neither reads nor changes current().
     */
    @Override
    public MetricsScope parent(String prefix, String[] secondaryPrefixes, boolean autoTimer, boolean autoFault) {
        return new MetricsScope(emitter, logger, MetricsAssociationStrategy.NONE, namingStrategy, clock, null,
                prefix, secondaryPrefixes, autoTimer, autoFault);
    }

    @Override
    public MetricsScope parent(String prefix, boolean autoTimer, boolean autoFault) {
        return parent(prefix, new String[0], autoTimer, autoFault);
    }

    @Override
    public MetricsScope create(String prefix) {
        // Scopes from create default to automatic timer and fault on. Scopes from parent default
        // to both off.
        return create(prefix, new String[0], true, true);
    }

    @Override
    public MetricsScope create(String prefix, String... secondaryPrefixes) {
        return create(prefix, secondaryPrefixes, true, true);
    }

    @Override
    public MetricsScope parent(String prefix) {
        return parent(prefix, new String[0], false, false);
    }

    @Override
    public MetricsScope parent(String prefix, String... secondaryPrefixes) {
        return parent(prefix, secondaryPrefixes, false, false);
    }

    @Override
    public MetricsScope current() {
        // This may return null, and under NONE it always does.
        return associationStrategy.get();
    }

    @Override
    public void shutdown() {
        // This only stops the emitter. Scopes stay associated in the strategy until it is cleared.
        emitter.stop();
    }
}
