package com.oracle.pic.commons.metrics.test;

import com.oracle.pic.commons.metrics.DefaultMetricsScopeFactory;
import com.oracle.pic.commons.metrics.MetricsAssociationStrategy;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.MetricsScopeFactory;
import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.loggers.MetricsScopeLogger;
import com.oracle.pic.commons.metrics.loggers.NopMetricsScopeLogger;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.metrics.naming.SimpleMetricsNamingStrategy;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

import org.assertj.core.api.Assertions;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * JUnit rule which initializes a per-thread {@link DefaultMetricsScopeFactory} and is registered as the JVM-wide
 * {@link MetricsScopeFactory}. It also supports configuring the {@link MetricsScopeFactory} and supports verifying
 * that no {@link MetricsScope} was leaked by a test.
 * <p>
 * <em>Limitations:</em>
 * <ul>
 * <li>This rule will override any pre-existing JVM-wide {@link MetricsScopeFactory}</li>
 * <li>You can't have two {@link MetricsTestRule}s in the same JVM</li>
 * <li>Default test configuration: <ul>
 * <li>Uses a {@link RecordingMetricEmitter} to record emitted metrics.</li>
 * <li>Uses a {@link NopMetricsScopeLogger} to log nothing.</li>
 * </ul>
 * </li>
 * </ul>
 */
public class MetricsTestRule implements TestRule, MetricsScopeFactory {

    /**
     * Each thread gets its own factory and parameters, so tests on different threads don't share
     * emitters or scopes.
     */
    private final ThreadContextManager testContext = new ThreadContextManager();


    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Resets this thread's context to the defaults before every test, dropping
                // anything a previous test configured.
                testContext.initFactoryAndDeps();
                base.evaluate();
                // Runs only when the test body returns normally. A test must leave no current
                // scope on this thread's association strategy.
                Assertions.assertThat(testContext.get().associationStrategy.get()).
                        as("%s leaked a MetricsScope", description).isNull();
            }
        };
    }

    @Override
    public MetricsScope create(String prefix) {
        // Every factory method delegates to the calling thread's factory, and a thread's first use
        // builds a default one.
        return testContext.get().factory.create(prefix);
    }

    @Override
    public MetricsScope create(String prefix, String... secondaryPrefixes) {
        return testContext.get().factory.create(prefix, secondaryPrefixes);
    }

    @Override
    public MetricsScope create(String prefix, boolean autoTimer, boolean autoFault) {
        return testContext.get().factory.create(prefix, autoTimer, autoFault);
    }

    @Override
    public MetricsScope create(String prefix, String[] secondaryPrefixes, boolean autoTimer,
                               boolean autoFault) {
        return testContext.get().factory.create(prefix, secondaryPrefixes, autoTimer, autoFault);
    }

    @Override
    public MetricsScope parent(String prefix) {
        return testContext.get().factory.parent(prefix);
    }

    @Override
    public MetricsScope parent(String prefix, String... secondaryPrefixes) {
        return testContext.get().factory.parent(prefix, secondaryPrefixes);
    }

    @Override
    public MetricsScope parent(String prefix, boolean autoTimer, boolean autoFault) {
        return testContext.get().factory.parent(prefix, autoTimer, autoFault);
    }

    @Override
    public MetricsScope parent(String prefix, String[] secondaryPrefixes, boolean autoTimer,
                               boolean autoFault) {
        return testContext.get().factory.parent(prefix, secondaryPrefixes, autoTimer, autoFault);
    }

    @Override
    public MetricsScope current() {
        return testContext.get().factory.current();
    }


    /**
     * Holds the parameters used to build the factory. Each change method replaces one field and
     * rebuilds the factory from all fields, so earlier settings persist.
     */
    private static final class TestContext {
        private Function<MetricsScopeFactoryParameters, ? extends DefaultMetricsScopeFactory> factoryProvider;
        private MetricEmitter emitter;
        private MetricsScopeLogger logger;
        private MetricsAssociationStrategy associationStrategy;
        private MetricsNamingStrategy namingStrategy;
        private Clock clock;

        private MetricsScopeFactory factory;

        private void changeLogger(MetricsScopeLogger logger) {
            this.logger = logger;
            updateFactory();
        }

        private void changeEmitter(MetricEmitter emitter) {
            this.emitter = emitter;
            updateFactory();
        }

        private void changeAssociationStrategy(MetricsAssociationStrategy associationStrategy) {
            this.associationStrategy = associationStrategy;
            updateFactory();
        }

        private void changeNamingStrategy(MetricsNamingStrategy namingStrategy) {
            this.namingStrategy = namingStrategy;
            updateFactory();
        }

        private void changeClock(Clock clock) {
            this.clock = clock;
            updateFactory();
        }

        private void changeFactoryProvider(Function<MetricsScopeFactoryParameters,
                ? extends DefaultMetricsScopeFactory> provider) {
            this.factoryProvider = provider;
            updateFactory();
        }

        private void updateFactory() {
            MetricsScopeFactoryParameters parameters = new MetricsScopeFactoryParameters(emitter, logger,
                    associationStrategy, namingStrategy, clock);
            // factoryProvider must already be set; initFactoryAndDeps fills every field before the
            // first call.
            factory = factoryProvider.apply(parameters);
        }
    }

    private static class ThreadContextManager {

        private final ThreadLocal<TestContext> threadContext = new ThreadLocal<>();

        public TestContext get() {
            // Lazy creation happens under this lock. The returned context always belongs to the
            // calling thread.
            synchronized (threadContext) {
                TestContext existing = threadContext.get();
                if (existing == null) {
                    initFactoryAndDeps();
                }
                return threadContext.get();
            }
        }

        private void initFactoryAndDeps() {
            TestContext context = new TestContext();
            context.emitter = new RecordingMetricEmitter();
            context.logger = new NopMetricsScopeLogger();
            context.associationStrategy = MetricsAssociationStrategy.THREAD;
            context.namingStrategy = new SimpleMetricsNamingStrategy();
            // A fixed clock at epoch millisecond 1234, so recorded timestamps are the same on
            // every run.
            context.clock = Clock.fixed(Instant.ofEpochMilli(1234L), ZoneOffset.UTC);
            context.factoryProvider = parameters -> {
                return DefaultMetricsScopeFactory.createTestFactory(parameters.getEmitter(), parameters.getLogger(),
                        parameters.getAssociationStrategy(), parameters.getNamingStrategy(), parameters.getClock());
            };

            // The factory is built before the context is published, so get never returns a context
            // without a factory.
            context.updateFactory();
            // Replaces any earlier context of this thread.
            threadContext.set(context);
        }
    }


    private static MetricsTestRule INSTANCE;

    /**
     * Gets the current instance of this test rule, creating one if needed.
     *
     * @return the current instance of rule.
     */
    public static synchronized MetricsTestRule instance() {
        // Only the first call creates the rule and registers it JVM-wide, replacing any factory
        // registered before.
        if (INSTANCE == null) {
            INSTANCE = new MetricsTestRule();
            MetricsScope.setJVMWideMetricsScopeFactory(INSTANCE);
        }
        return INSTANCE;
    }

    /**
     * Private so that instance() is the only way to obtain the rule, keeping a single JVM-wide
     * registration.
     */
    private MetricsTestRule() {}

    /**
     * Emits the metrics of all sensors from {@link MetricsScope#sensors()} via the current emitter, which is set via
     * {@link #setEmitter(MetricEmitter)}, and resets the sensors.
     */
    public void emitSensors() {
        MetricsScope.sensors().forEach(sensor -> {
            // Emits through the calling thread's current emitter, so an emitter installed by
            // setEmitter receives these values.
            sensor.metrics(0L, Long.MAX_VALUE).forEach(v -> testContext.get().emitter.emit(v.getName(), v.getValue()));
            // Reset after emitting so that the next call does not emit these values again.
            sensor.reset();
        });
    }

    /**
     * Uses the specified factory provider to construct a {@link DefaultMetricsScopeFactory} and sets it as the
     * factory used by this rule.
     * <p>
     * If not called, then the default provider is {@link DefaultMetricsScopeFactory#createTestFactory} and it requires
     * no configuration or initialization.
     *
     * @param provider creates the desired factory using the supplied parameters
     */
    public void setFactoryProvider(
        @NonNull Function<MetricsScopeFactoryParameters, ? extends DefaultMetricsScopeFactory> provider
    ) {
        // The provider is applied at once to the current parameters, and again on every later
        // parameter change.
        testContext.get().changeFactoryProvider(provider);
    }

    /**
     * Sets the current scope on the {@link MetricsAssociationStrategy}.
     *
     * @param value must not be <code>null</code>
     */
    public void setCurrent(@NonNull MetricsScope value) {
        // Sets the current scope directly without rebuilding the factory. It must be cleared
        // before the test ends, or the leak check fails.
        testContext.get().associationStrategy.set(value);
    }

    /**
     * Sets the emitter parameter of the current {@link MetricsScopeFactoryParameters}.
     *
     * @param emitter must not be <code>null</code>
     */
    public void setEmitter(@NonNull MetricEmitter emitter) {
        testContext.get().changeEmitter(emitter);
    }

    /**
     * Sets the logger parameter of the current {@link MetricsScopeFactoryParameters}.
     *
     * @param logger must not be <code>null</code>
     */
    public void setLogger(@NonNull MetricsScopeLogger logger) {
        testContext.get().changeLogger(logger);
    }

    /**
     * Sets the association strategy parameter of the current {@link MetricsScopeFactoryParameters}.
     *
     * @param strategy must not be <code>null</code>
     */
    public void setAssociationStrategy(@NonNull MetricsAssociationStrategy strategy) {
        testContext.get().changeAssociationStrategy(strategy);
    }

    /**
     * Sets the naming strategy parameter of the current {@link MetricsScopeFactoryParameters}.
     *
     * @param strategy must not be <code>null</code>
     */
    public void setNamingStrategy(@NonNull MetricsNamingStrategy strategy) {
        testContext.get().changeNamingStrategy(strategy);
    }

    /**
     * Sets the clock parameter of the current {@link MetricsScopeFactoryParameters}.
     *
     * @param clock must not be <code>null</code>
     */
    public void setClock(@NonNull Clock clock) {
        testContext.get().changeClock(clock);
    }

    /**
     * Creates a new {@link RecordingMetricEmitter.MetricsAsserter} that wraps the current emitter, which is assumed
     * to be a {@link RecordingMetricEmitter}.
     *
     * @throws IllegalArgumentException if the current emitter is not a {@link RecordingMetricEmitter}
     * @return an asserter
     */
    public RecordingMetricEmitter.MetricsAsserter newEmittedMetricsAsserter() {
        return getRecordingMetricsEmitterOrThrow().newAsserter();
    }

    /**
     * Creates a new {@link RecordingMetricEmitter.MetricsAsserter} with the given prefix that wraps the current
     * emitter, which is assumed to be a {@link RecordingMetricEmitter}.
     *
     * @param prefix the prefix for the asserter
     * @throws IllegalArgumentException if the current emitter is not a {@link RecordingMetricEmitter}
     * @return metrics asserter with prefix applied.
     */
    public RecordingMetricEmitter.MetricsAsserter newEmittedMetricsAsserter(String prefix) {
        return getRecordingMetricsEmitterOrThrow().newAsserter(prefix);
    }

    private RecordingMetricEmitter getRecordingMetricsEmitterOrThrow() {
        // Fails once setEmitter has installed an emitter of any other type.
        if (testContext.get().emitter instanceof RecordingMetricEmitter) {
            return (RecordingMetricEmitter) testContext.get().emitter;
        } else {
            throw new IllegalArgumentException(
                "MetricEmitter is not a RecordingMetricEmitter so we can't create an asserter for you." +
                    " Did you replace it in your tests?");
        }
    }

    /**
     * Parameters for creating a new {@link MetricsScopeFactory}.
     * @param emitter the emitter that the scope would publish metrics.
     * @param logger the logger that the scope would be logging.
     * @param associationStrategy the association strategy that will keep track of the scope.
     * @param namingStrategy the naming strategy applied on the metrics.
     * @param clock a source for the current time.
     */
    @Value
    public static class MetricsScopeFactoryParameters {
        private MetricEmitter emitter;
        private MetricsScopeLogger logger;
        private MetricsAssociationStrategy associationStrategy;
        private MetricsNamingStrategy namingStrategy;
        private Clock clock;
    }
}
