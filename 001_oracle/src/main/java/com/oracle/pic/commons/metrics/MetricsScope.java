package com.oracle.pic.commons.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.emitters.NopMetricEmitter;
import com.oracle.pic.commons.metrics.loggers.MetricsScopeLogger;
import com.oracle.pic.commons.metrics.loggers.NopMetricsScopeLogger;
import com.oracle.pic.commons.metrics.metrictypes.AggregateGauge;
import com.oracle.pic.commons.metrics.metrictypes.CumulativeCounter;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.metrics.naming.NopMetricsNamingStrategy;
import com.oracle.pic.commons.metrics.validators.DefaultNameValidator;
import com.oracle.pic.commons.metrics.validators.NameValidator;

import java.io.Closeable;
import java.time.Clock;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Combines a MetricEmitter with a MetricsScopeLogger.<br/>
 * MetricsScopeLogger's can be set, as well as MetricEmitters. The {@link MetricEmitter} will be called upon {@link
 * MetricsScope#emit(String, double)} calls and a new metric will be emitted, and the {@link MetricsScopeLogger} will
 * capture all of the {@link MetricsScope#emit(String, double)} calls and put them in the log when {@link
 * MetricsScope#close()} is invoked.<br/>
 * A {@link MetricsScopeLogger} is set either through direct instantiation, or using
 * {@link MetricsScope#setJVMWideMetricsScopeFactory(MetricsScopeFactory)}.<br/>
 * To invoke MetricsScope.close() in a java 7 manner<br/>
 * <pre>
 * try (MetricsScope x = MetricsScope.create("MyType")) {
 *     x.emit("MyMetric", 1);
 * }
 * </pre>
 */
public class MetricsScope implements Closeable, MetricsReporter {

    private static final Logger log = LoggerFactory.getLogger(MetricsScope.class);

    /**
     * Used to add a boolean value to a log line when MetricsScope.close() is invoked
     */
    public static final String FAULT_COUNTER_NAME = "Fault";

    /**
     * Used to add a timer option to MetricsScopes create.
     */
    public static final String AUTOTIMER_NAME = "Time";

    public static final String CONFIG_AVAILABILITY_DOMAIN = "availabilityDomainOverride";

    public static final String CONFIG_HOST = "hostOverride";


    private static final NameValidator DEFAULT_NAME_VALIDATOR = new DefaultNameValidator();

    private final MetricEmitter emitter;
    private final MetricsScopeLogger logger;
    private final MetricsAssociationStrategy associationStrategy;
    private final MetricsNamingStrategy namingStrategy;
    private final NameValidator nameValidator;
    private final Clock clock;

    /**
     * Shared by every scope and factory in the JVM. Sensors are keyed by name alone, so two
     * callers using the same name get the same Sensor.
     */
    @VisibleForTesting
    static final ConcurrentHashMap<String, Sensor> sensors = new ConcurrentHashMap<>();

    private final String prefix;
    private final Set<String> secondaryPrefixes;
    private final Function<String, Set<String>> metricNamesGenerator;

    private final MetricsScope parent;

    /**
     * Keyed by the child's prefix argument as passed, before spaces are replaced. A prefix used
     * twice keeps both children, in creation order.
     */
    private final ListMultimap<String, MetricsScope> children =
            Multimaps.synchronizedListMultimap(LinkedListMultimap.create());

    private final ListMultimap<String, String> properties =
            Multimaps.synchronizedListMultimap(LinkedListMultimap.create());

    private final ConcurrentHashMap<String, DeltaCounter> deltaCounters;

    private final ConcurrentHashMap<String, AggregateGauge> aggregateGauges;

    private final ConcurrentHashMap<Integer, Timer> timers;
    /**
     * Every value buffered for the logger, in arrival order and with repeats. It is synchronized
     * because close() may fill it from pool threads (see forEachValue there).
     */
    private final ListMultimap<String, Double> metrics =
            Multimaps.synchronizedListMultimap(LinkedListMultimap.create());

    /**
     * Replaced, never mutated: each with* call builds a new ImmutableMap, so a map already handed
     * to the emitter is unaffected by later calls.
     */
    private Map<String, String> config = Collections.emptyMap();

    private boolean closed;

    /**
     * Three states. null means no Fault metric on close, false gives Fault = 1 unless
     * recordSuccess() runs, and true gives Fault = 0.
     */
    private Boolean successful;

    /**
     * Creates a MetricsScopeFactoryFrom a MetricEmitter and a MetricsScopeLogger <br/>
     */
    private static final DefaultMetricsScopeFactory DEFAULT_FACTORY = new DefaultMetricsScopeFactory(
            new NopMetricEmitter(),
            new NopMetricsScopeLogger(),
            MetricsAssociationStrategy.NONE,
            new NopMetricsNamingStrategy());

    /**
     * All static create, parent and current calls go through this factory. It holds the no-op
     * factory until setJVMWideMetricsScopeFactory replaces it.
     */
    private static Singleton<MetricsScopeFactory> CURRENT_FACTORY = new Singleton<>(DEFAULT_FACTORY);

    /**
     * Every factory ever installed, the default included, so each is shut down at JVM exit even
     * after being replaced. Guarded by the MetricsScope class lock.
     */
    private static List<MetricsScopeFactory> FACTORIES = new LinkedList<>();

    static {
        FACTORIES.add(DEFAULT_FACTORY);
        // add a shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Same lock as the static synchronized setter, so the list cannot change while it is
            // walked.
            synchronized (MetricsScope.class) {
                FACTORIES.forEach(factory -> {
                    // Throwable is caught per factory so that one failing shutdown does not stop
                    // the rest.
                    try {
                        factory.shutdown();
                    } catch (Throwable t) {
                        log.warn("failure shutting down a factory", t);
                    }
                });
            }
        }));
    }

    @Inject
    public static synchronized void setJVMWideMetricsScopeFactory(@NonNull MetricsScopeFactory factory) {
        CURRENT_FACTORY.set(factory);
        FACTORIES.add(factory);
    }

    /**
     * Ensures MetricsScope.close() will emit metrics in MetricsScopeLogger
     * and MetricEmitter
     *
     * @param emitter                A {@link MetricEmitter}, watches for metrics, emits them
     * @param logger                 A {@link MetricsScopeLogger}, logs them.
     * @param associationStrategy    A {@link MetricsAssociationStrategy} which provides default associations.
     * @param namingStrategy         A {@link MetricsNamingStrategy} which provides metric names to be used in the
     *                               logger or emitter.
     * @param clock                  Injectable clock.
     * @param parent                 {@link MetricsScope}'s parent if this scope is a child scope
     * @param prefix                 Initial prefix for metric names
     * @param autoTimer              Whether to automatically emit a Time metric
     * @param autoFault              Whether to automatically emit a Fault metric
     */
    MetricsScope(MetricEmitter emitter, MetricsScopeLogger logger,
                 MetricsAssociationStrategy associationStrategy, MetricsNamingStrategy namingStrategy,
                 Clock clock, MetricsScope parent, String prefix, String[] secondaryPrefixes,
                 boolean autoTimer, boolean autoFault) {
        this(emitter, logger, associationStrategy, namingStrategy, DEFAULT_NAME_VALIDATOR, clock,
                parent, prefix, secondaryPrefixes, autoTimer, autoFault);
    }

    /**
     * Ensures MetricsScope.close() will emit metrics in MetricsScopeLogger
     * and MetricEmitter
     *
     * @param emitter                A {@link MetricEmitter}, watches for metrics, emits them
     * @param logger                 A {@link MetricsScopeLogger}, logs them.
     * @param associationStrategy    A {@link MetricsAssociationStrategy} which provides default associations.
     * @param namingStrategy         A {@link MetricsNamingStrategy} which provides metric names to be used in the
     *                               logger or emitter.
     * @param nameValidator          A {@link NameValidator} which defines what names are legal for a metric.
     * @param clock                  Injectable clock.
     * @param parent                 {@link MetricsScope}'s parent if this scope is a child scope
     * @param prefix                 Initial prefix for metric names
     * @param autoTimer              Whether to automatically emit a Time metric
     * @param autoFault              Whether to automatically emit a Fault metric
     */
    MetricsScope(MetricEmitter emitter, MetricsScopeLogger logger,
                 MetricsAssociationStrategy associationStrategy, MetricsNamingStrategy namingStrategy,
                 NameValidator nameValidator, Clock clock, MetricsScope parent, String prefix,
                 String[] secondaryPrefixes, boolean autoTimer, boolean autoFault) {

        this.emitter = Validate.notNull(emitter, "emitter must not be null");
        this.logger = Validate.notNull(logger, "logger must not be null");
        this.associationStrategy = Validate.notNull(associationStrategy, "associationStrategy must not be null");
        this.namingStrategy = namingStrategy;
        this.nameValidator = Validate.notNull(nameValidator, "nameValidator must not be null");
        this.clock = Validate.notNull(clock, "clock must not be null");
        // A null or empty prefix throws. Spaces become underscores, so "My Type" is stored as
        // "My_Type", but validatePrefix and the parent's children map below still get the argument
        // as passed.
        this.prefix = Validate.notEmpty(prefix, "prefix cannot be empty").replace(" ", "_");
        // Duplicate secondary prefixes collapse and their order is not kept.
        this.secondaryPrefixes = Sets.newHashSet(secondaryPrefixes);

        this.closed = false;
        // timers must exist before the autoTimer branch below starts one.
        this.timers = new ConcurrentHashMap<>();

        this.deltaCounters = new ConcurrentHashMap<>();
        this.aggregateGauges = new ConcurrentHashMap<>();

        if (this.emitter == null) {
            log.warn("No MetricEmitter set - metrics will be dropped");
        }

        if (this.logger == null) {
            log.warn("No MetricsScopeLogger set - metrics will not be logged");
        } else {
            this.logger.validatePrefix(prefix);
        }

        // close() stops the auto timer at the close instant and emits it under "Time", like any
        // other timer still running.
        if (autoTimer) {
            this.timerStart(AUTOTIMER_NAME);
        }
        if (autoFault) {
            this.successful = false;
        } else {
            this.successful = null;
        }

        this.parent = parent;
        // Only a root scope records StartTime and is handed to the logger in close(). A child
        // registers with its parent instead.
        if (parent == null) {
            addProperty("StartTime", Long.toString(clock.instant().toEpochMilli()));
        } else {
            parent.children.put(prefix, this);
        }

        // Built last, so the naming strategy gets a scope whose prefix, secondary prefixes and
        // parent are already set.
        metricNamesGenerator = namingStrategy.createNamesGenerator(this);
    }

    /**
     * Creates a sensor with the specified name and no parent. Returns an existing sensor if it exists,
     * or creates and returns a new one otherwise.
     */
    public static Sensor sensor(String sensorName) {
        return sensors.computeIfAbsent(sensorName, Sensor::new);
    }

    /**
     * Creates a sensor with the specified name and specified parent. Returns an existing sensor if it exists,
     * or creates and returns a new one otherwise.
     */
    public static Sensor sensor(String sensorName, Sensor parent) {
        // If a sensor with this name already exists it is returned unchanged and the given parent
        // is ignored.
        return sensors.computeIfAbsent(sensorName, name -> new Sensor(name, parent));
    }

    /**
     * Gets the list of sensors that are currently being reported.
     */
    public static Collection<Sensor> sensors() {
        // A live read-only view: later additions and removals show through it.
        return Collections.unmodifiableCollection(sensors.values());
    }

    /**
     * Removes a sensor from the list of sensors that are being reported.
     */
    public static Sensor removeSensor(String name) {
        return sensors.remove(name);
    }

    /**
     * Removes a sensor from the list of sensors that are being reported.
     */
    public static Sensor removeSensor(Sensor sensor) {
        // Removes by name, so whatever sensor is currently stored under that name goes, even if it
        // is a different instance.
        return removeSensor(sensor.name);
    }

    /**
     * Creates a new timer attached to the system clock.
     */
    public static Timer timer(@NonNull String name) {
        // Validate in a static context using the default name validator.
        DEFAULT_NAME_VALIDATOR.validate(name);
        // This timer runs on the system UTC clock, not a scope's clock. No scope tracks it, so
        // close() never stops it.
        return new Timer(name, Clock.systemUTC());
    }

    /**
     * Gets the current scope attached to this thread. Scope will always be non-null, though the "NOP" implementation
     * may be attached to the thread local.
     *
     * @return the scope from the local thread.
     */
    public static MetricsScope current() {
        return CURRENT_FACTORY.get().current();
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix the prefix to associate with this metrics scope.
     * @return a new MetricsScope.
     */
    public static MetricsScope create(String prefix) {
        return CURRENT_FACTORY.get().create(prefix);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix          the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefix a secondary prefix to associate with the metrics scope's metrics.
     * @return a new MetricsScope.
     */
    public static MetricsScope create(String prefix, String... secondaryPrefix) {
        return CURRENT_FACTORY.get().create(prefix, secondaryPrefix);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix    the prefix to associated with this metrics scope's metrics.
     * @param autoTimer whether the scope should automatically time running time.
     * @param autoFault whether the scope should automatically "success" has not been marked, assume it's a failure.
     * @return a new MetricsScope.
     */
    public static MetricsScope create(String prefix, boolean autoTimer, boolean autoFault) {
        return CURRENT_FACTORY.get().create(prefix, autoTimer, autoFault);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix           the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefixes the secondary prefixes to associate with this metrics scope's metrics.
     * @param autoTimer        whether the scope should automatically time running time.
     * @param autoFault        whether the scope should automatically "success" has not been marked, assume it's a
     *                         failure.
     * @return a new MetricsScope.
     */
    public static MetricsScope create(String prefix, String[] secondaryPrefixes, boolean autoTimer, boolean autoFault) {
        return CURRENT_FACTORY.get().create(prefix, secondaryPrefixes, autoTimer, autoFault);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix the prefix to associated with this metrics scope's metrics.
     * @return a new MetricsScope.
     */
    public static MetricsScope parent(String prefix) {
        return CURRENT_FACTORY.get().parent(prefix);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix           the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefixes the secondary prefixes to associate with this metrics scope's metrics.
     * @return a new MetricsScope.
     */
    public static MetricsScope parent(String prefix, String... secondaryPrefixes) {
        return CURRENT_FACTORY.get().parent(prefix, secondaryPrefixes);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix           the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefixes the secondary prefixes to associate with this metrics scope's metrics.
     * @param autoTimer        whether the scope should automatically time running time.
     * @param autoFault        whether the scope should automatically "success" has not been marked, assume it's a
     *                         failure.
     * @return a new MetricsScope.
     */
    public static MetricsScope parent(String prefix, String[] secondaryPrefixes, boolean autoTimer, boolean autoFault) {
        return CURRENT_FACTORY.get().parent(prefix, secondaryPrefixes, autoTimer, autoFault);
    }

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix    the prefix to associated with this metrics scope's metrics.
     * @param autoTimer whether the scope should automatically time running time.
     * @param autoFault whether the scope should automatically "success" has not been marked, assume it's a failure.
     * @return a new MetricsScope.
     */
    public static MetricsScope parent(String prefix, boolean autoTimer, boolean autoFault) {
        return CURRENT_FACTORY.get().parent(prefix, autoTimer, autoFault);
    }

    /**
     * Creates a new MetricsScope as a child of the current MetricsScope.
     *
     * @param childPrefix    the prefix for the child scope
     * @param doTime         if true, the child will create a timer with the name "Time", start it, and stop it upon
     *                       close
     * @param doMarkFaulting if true, the child will mark itself as faulty unless recordSuccess is
     *                       called.  On close, the child will emit a metric called "Fault".
     * @return a new MetricsScope.
     */
    public MetricsScope child(String childPrefix, boolean doTime, boolean doMarkFaulting) {
        final MetricsScope parent;
        // A closed scope still returns a child, but with no parent. That child then behaves as a
        // root: it records StartTime and logs itself on close.
        if (!validateNotClosed()) {
            parent = null;
        } else {
            parent = this;
        }
        // Children always get MetricsAssociationStrategy.NONE, no secondary prefixes and the
        // default name validator. They share this scope's emitter, logger, naming strategy and
        // clock.
        return new MetricsScope(this.emitter, this.logger, MetricsAssociationStrategy.NONE, this.namingStrategy,
                this.clock, parent, childPrefix, new String[0], doTime, doMarkFaulting);
    }

    /**
     * Creates a new MetricsScope as a child of the current MetricsScope.
     *
     * @param childPrefix the prefix for the child scope
     * @return a new MetricsScope
     */
    public MetricsScope child(String childPrefix) {
        // By default the child is timed and counts as a fault unless recordSuccess() is called.
        return child(childPrefix, true, true);
    }


    /**
     * Shuts down the MetricsScope.
     */
    @Override
    public void close() {
        // A second close() only logs a warning and emits nothing.
        if (!validateNotClosed()) {
            return;
        }
        // Emitted first, so Fault is buffered and sent like any other metric. For example,
        // autoFault without recordSuccess() gives Fault = 1.
        if (successful != null) {
            this.emit(FAULT_COUNTER_NAME, successful ? 0 : 1);
        }

        // One instant stamps all counters, gauges and open timers, so they line up at the close
        // time.
        final Instant scopeCloseTime = clock.instant();
        // A parallelism threshold of 1 lets ConcurrentHashMap run these callbacks on ForkJoin
        // common pool threads. The emitter and the metrics buffer may therefore be called
        // concurrently.
        deltaCounters.forEachValue(1, counter -> flushDeltaCounterToEmitter(counter, scopeCloseTime));
        aggregateGauges.forEachValue(1, counter -> emit(counter.getName(), counter.getValue(), 1, scopeCloseTime));
        // timerStop removes each timer from the map during this loop, which ConcurrentHashMap's
        // weakly consistent iteration permits.
        timers.values().forEach(t -> timerStop(t, 1, scopeCloseTime));

        // Only a root scope is handed to the logger. Its children are reachable through
        // getChildren().
        if (parent == null && logger != null) {
            logger.log(this);
        }
        // Passes the parent to the association strategy (null for a root).
        associationStrategy.set(getParent());
        // Set last: bufferToLogger drops values once closed, so everything emitted above must be
        // buffered first.
        closed = true;
    }

    /**
     * Buffers the counter's current value for the log and sends the counter object itself, once
     * per generated full name.
     */
    private void flushDeltaCounterToEmitter(DeltaCounter counter, Instant timing) {
        bufferToLogger(counter.getName(), counter.getValue());

        if (emitter != null) {
            for (String fullName : metricNamesGenerator.apply(counter.getName())) {
                emitter.emit(fullName, counter, timing, config);
            }
        }
    }

    /**
     * Validates a MetricsScope has not yet been closed, and issues a warning and stack-trace if it has.
     */
    private boolean validateNotClosed() {
        // Logs the caller's stack trace but does not throw. Each caller decides whether to skip
        // its work.
        if (closed) {
            log.warn("MetricsScope is already closed.", new RuntimeException("MetricsScope is already closed"));
        }
        return !closed;
    }

    /**
     * Validates a name with the name validator. Returns true if the name is allowed, false if it is not.
     */
    private boolean validateName(String name) {
        return nameValidator.validate(name);
    }

    /**
     * Marks a unit of work as successful, avoiding a "Faulting" metric.
     *
     * @return This MetricsScope.
     */
    public MetricsScope recordSuccess() {
        if (!validateNotClosed()) {
            return this;
        }
        // The flag only changes when autoFault set it to false. With autoFault off there is no
        // Fault metric to avoid.
        if (successful != null) {
            successful = true;
        }
        return this;
    }

    public MetricsScope withHost(String host) {
        // ImmutableMap.Builder rejects duplicate keys and null values. In all four with* methods,
        // setting a key already in config, or passing a null value, throws from build().
        config = ImmutableMap.<String, String>builder().putAll(config).put(CONFIG_HOST, host).build();
        return this;
    }

    public MetricsScope withAvailabilityDomain(String availabilityDomain) {
        config = ImmutableMap.<String, String>builder()
                .putAll(config)
                .put(CONFIG_AVAILABILITY_DOMAIN, availabilityDomain)
                .build();
        return this;
    }

    public MetricsScope withDimension(String key, String value) {
        config = ImmutableMap.<String, String>builder()
                .putAll(config)
                .put(key, value)
                .build();
        return this;
    }

    public MetricsScope withDimensions(Map<String, String> dimensions) {
        config = ImmutableMap.<String, String>builder()
                .putAll(config)
                .putAll(dimensions)
                .build();
        return this;
    }

    /**
     * Adds a property to this scope.
     *
     * @param name  Name of the property
     * @param value Value of the property
     * @return This MetricsScope.
     */
    public MetricsScope addProperty(@NonNull String name, String value) {
        if (!validateNotClosed()) {
            return this;
        }
        // A null name throws from the @NonNull check, while an empty one is logged here and
        // dropped.
        if (Strings.isNullOrEmpty(name)) {
            log.warn("Dropping metric due to name being null or empty.  value: {}", value,
                    new RuntimeException("Dropping metric due to name being null or empty"));
            return this;
        }
        // Names the validator rejects are dropped without storing anything.
        if (!validateName(name)) {
            return this;
        }
        if (logger != null) {
            // Values are escaped for the logger before storing, so getProperties() returns escaped
            // text.
            value = logger.escape(value);
        }
        // A repeated name keeps every value, in insertion order.
        properties.put(name, value);
        return this;
    }

    private void bufferToLogger(@NonNull String name, double value) {
        // After close() values are no longer buffered, though emit() still sends them to the
        // emitter.
        if (!validateNotClosed()) {
            return;
        }
        this.metrics.put(name, value);
    }

    public MetricsScope emit(@NonNull Enum<?> name, long value) {
        return emit(name, (double) value);
    }

    @Override
    public MetricsScope emit(@NonNull Enum<?> name, double value) {
        // Enum metrics use the constant's name(), so a constant Errors is emitted as "Errors".
        return emit(name.name(), value);
    }

    public MetricsScope emit(@NonNull String name, long value) {
        return emit(name, (double) value);
    }

    @Override
    public MetricsReporter emit(String name, double value, int samples) {
        return emit(name, value, samples, clock.instant());
    }

    @Override
    public MetricsScope emit(@NonNull String name, double value) {
        return emit(name, value, 1, clock.instant());
    }

    @Override
    public MetricsScope emit(@NonNull String name, double value, int count, @NonNull Instant instant) {
        // Guarded so that formatting and building the trace Throwable cost nothing when debug is
        // off.
        if (log.isDebugEnabled()) {
            log.debug("Emitting {} = {} {}", name, value, instant);
            if (log.isTraceEnabled()) {
                log.trace("At emit - ", new Throwable("Stack trace for tracing purposes"));
            }
        }

        // Rejected names are neither buffered nor emitted.
        if (!validateName(name)) {
            log.debug("Invalid name {}, rejecting", name);
            return this;
        }

        this.bufferToLogger(name, value);
        if (emitter != null) {
            // One emitter call per name the naming strategy yields. An empty set leaves the value
            // only in the log buffer.
            for (String fullName : metricNamesGenerator.apply(name)) {
                log.debug("Full name {}", fullName);
                emitter.emit(fullName, value, count, instant, config);
            }
        }
        return this;
    }

    @Override
    public MetricsScope emitGauge(@NonNull String name, double value) {
        return emit(name, value);
    }

    @Override
    public DeltaCounter createDeltaCounter(@NonNull String name) {
        validateName(name);
        // If two threads pass containsKey together, putIfAbsent keeps the first counter and get
        // returns that stored one. All callers therefore share one counter per name, and its value
        // is sent only on close().
        if (!deltaCounters.containsKey(name)) {
            deltaCounters.putIfAbsent(name, new DeltaCounter(name));
        }

        return deltaCounters.get(name);
    }

    @Override
    public AggregateGauge createAggregateGauge(@NonNull String name) {
        validateName(name);
        // Same first-wins registration as delta counters. The gauge's value is emitted once, as a
        // single sample, on close().
        if (!aggregateGauges.containsKey(name)) {
            aggregateGauges.putIfAbsent(name, new AggregateGauge(name));
        }
        return aggregateGauges.get(name);
    }

    @Override
    public Timer timerStart(@NonNull String name) {
        validateName(name);
        Timer timer = new Timer(name, clock);
        // Keyed by identity hash, so several timers with the same name can run at once. Any still
        // present at close() are stopped at the close instant.
        timers.put(System.identityHashCode(timer), timer);
        return timer;
    }

    @Override
    public MetricsScope timerStop(@NonNull Timer timer) {
        return timerStop(timer, 1);
    }

    @Override
    public MetricsScope timerStop(@NonNull Timer timer, long hitCount) {
        // A timer that is already stopped, for example by the close-time overload, keeps its end
        // time and hit count.
        if (timer.getEndTime() == null) {
            timer.stop(hitCount);
        }
        // The log buffer gets the duration in whole milliseconds, so 1.9 ms is recorded as 1.
        bufferToLogger(timer.getName(), timer.getDuration().toMillis());

        if (emitter != null) {
            for (String fullName : metricNamesGenerator.apply(timer.getName())) {
                emitter.emit(fullName, timer, clock.instant(), config);
            }
        }
        // Removing a timer this scope did not start has no effect.
        timers.remove(System.identityHashCode(timer));
        return this;
    }

    /**
     * Stops at the given instant first, so the public overload sees an end time and does not
     * restamp it with the current clock.
     */
    private void timerStop(@NonNull Timer timer, long hitCount, Instant stopTime) {
        timer.stop(hitCount, stopTime);
        timerStop(timer, hitCount);
    }


    /**
     * Starts a timer with the specified name.
     *
     * @deprecated Use the timer API described in {@link MetricsReporter}.
     */
    @Override
    @Deprecated
    public MetricsTimer startTimer(@NonNull String name) {
        validateName(name);
        // Not added to timers, so close() never stops it. Only stopTimer emits its value.
        MetricsTimer t = new MetricsTimer(clock, name);
        t.start();
        return t;
    }

    /**
     * Stops a timer previously started by startTimer and emits the elapsed time to the emitter as a metric.
     *
     * @deprecated Use the timer API described in {@link MetricsReporter}.
     */
    @Override
    @Deprecated
    public MetricsScope stopTimer(@NonNull MetricsTimer t) {
        // Emits the elapsed whole milliseconds. MetricsTimer.stop() throws if the timer was never
        // started or was already stopped.
        return emit(t.getName(), t.stop());
    }

    @Override
    public MetricsScope emitCumulativeCounter(@NonNull String name, long count) {
        if (!validateName(name)) {
            return this;
        }
        // Buffered as a plain double. The emitter receives a CumulativeCounter built from the name
        // before the naming strategy is applied.
        this.bufferToLogger(name, count);
        if (emitter != null) {
            for (String fullName : metricNamesGenerator.apply(name)) {
                emitter.emit(fullName, new CumulativeCounter(name, count), clock.instant(), config);
            }
        }
        return this;
    }

    /**
     * Describes the state of this scope.
     *
     * @return A description of this scope.
     */
    @Override
    public String toString() {
        return "MetricsScope("
                + "emitter=" + this.emitter
                + ", logger=" + this.logger
                + ", associationStrategy=" + this.associationStrategy
                + ", prefix=" + this.prefix
                + ", secondaryPrefixes=[" + String.join(",", this.secondaryPrefixes) + "]"
                + ", parentPrefix=" + (this.parent == null ? "null" : this.parent.getPrefix())
                + ", children=" + this.children.keys()
                + ", properties=" + this.properties
                + ", metrics=" + this.metrics
                + ", closed=" + this.closed
                + ", successful=" + this.successful
                + ')';
    }

    public String getPrefix() {
        return this.prefix;
    }

    public Set<String> getSecondaryPrefixes() {
        return this.secondaryPrefixes;
    }

    public Function<String, Set<String>> getMetricNamesGenerator() {
        return this.metricNamesGenerator;
    }

    public MetricsScope getParent() {
        return this.parent;
    }

    public ListMultimap<String, MetricsScope> getChildren() {
        return this.children;
    }

    public ListMultimap<String, String> getProperties() {
        return this.properties;
    }

    public ListMultimap<String, Double> getMetrics() {
        return this.metrics;
    }

    public Map<String, String> getConfig() {
        return this.config;
    }

    public boolean isClosed() {
        return this.closed;
    }
}
