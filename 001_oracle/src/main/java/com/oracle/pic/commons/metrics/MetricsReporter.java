package com.oracle.pic.commons.metrics;

import com.oracle.pic.commons.metrics.metrictypes.AggregateGauge;
import com.oracle.pic.commons.metrics.metrictypes.DeltaCounter;
import com.oracle.pic.commons.metrics.metrictypes.Timer;

import java.time.Instant;

import lombok.NonNull;

/**
 * This interface is used to define any class that reports data to a metric management system such as AIOps. This
 * interface intentionally does not use MetricsScope in order to maintain separation between interface and implementation.
 * <p>
 * It is <b>strongly discouraged</b> to use this interface to directly update metrics. Please see
 * {@link DeltaCounter}, {@link AggregateGauge}, {@link Timer} for classes which can be used to update metrics.
 */
public interface MetricsReporter {
    /**
     * Create a counter that emits the DELTA value. I.e. each time this counter is flushed to AIOps it will start at 0.
     * This will add metrics even if the counter is set to 0, meaning processes which were idle will still have metrics.
     *
     * @param name the name of the metric that will be emitted. EXCLUDING any scope hierarchy. This name should contain
     *             only alphanumeric characters and spaces
     * @return the delta counter
     */
    DeltaCounter createDeltaCounter(@NonNull String name);

    /**
     * Create an aggregate gauge which emits the sum and count whenever it is flushed to AIOps. Metrics will only be
     * added to AIOps if values have been recorded to it since it was last flushed. Additionally if nothing has been
     * emitted since the scope of this counter has been closed, we will automatically emit 0.
     *
     * @param name the name of the metric that will be emitted
     * @return the aggregate gauge
     */
    AggregateGauge createAggregateGauge(@NonNull String name);

    /**
     * Create a new timer. The only difference from calling new Timer is that this initializes the timer start time with
     * the default clock. Note that this will only be emitted when timerStop is called
     *
     * @param name the name of the metric that will be emitted
     * @return the new timer
     */
    Timer timerStart(@NonNull String name);

    /**
     * Stop the timer. This will log the difference in time between calling timerStart/new Timer and calling this function.
     *
     * @param timer the timer that is being stopped
     * @return this for chaining
     */
    MetricsScope timerStop(@NonNull Timer timer);

    /**
     * Stop the timer at a specific time. Similar to other metrics datapoints this allows you to create a backdated
     * timer stop time
     *
     * @param timer the timer to stop
     * @param time  the time to record the timer stopping at
     * @return the scope which this timer is attached to
     */
    MetricsScope timerStop(@NonNull Timer timer, long time);

    /**
     * Emit a cumulative counter. This counter will only be emitted if its value has changed since the last flush
     * and will always be emitted AS IS. I.e. the AIOps backend will take the difference in this metric and a past metric
     * to determine what that counter's value has changed by.
     *
     * @param name  the name of the metric to report
     * @param value the value for the metric
     * @return this scope for chaining
     */
    MetricsScope emitCumulativeCounter(@NonNull String name, long value);

    /**
     * Record a gauge metric in this scope. Value will be emitted AS IS on next flush cycle
     *
     * @param name  the name of the metric to report
     * @param value the value for the metric
     * @return this scope for chaining
     */
    MetricsScope emitGauge(@NonNull String name, double value);

    /**
     * This will start a metrics timer. It does not need to be closed, closing the scope will close the timer for you.
     * The timer will be logged even if stopTimer is not called. This will simply call MetricsScope's underlying method.
     *
     * @param name the name of the timer. This should most likely be unique within the scope
     * @return the timer which will need to be closed when you are done with this timer.
     * @deprecated Please use {@link MetricsReporter#timerStart(String)} and the proceeding timer API instead.
     */
    @Deprecated
    MetricsTimer startTimer(String name);

    /**
     * This will stop the metrics timer. This will simply call MetricsScope's underlying method.
     * <p>
     * Note that closing a scope will also stop timers for you.
     *
     * @param timer the timer which is being stopped.
     * @return a MetricsScope with this timer closed for chaining.
     * @deprecated Please use the more object oriented {@link MetricsReporter#timerStart(String)} API instead.
     */
    @Deprecated
    MetricsReporter stopTimer(MetricsTimer timer);

    /**
     * Log a new metric using this instance and scope.
     *
     * @param name  the name of the metric. This should most likely be unique within the scope
     * @param value the value to log for this metric
     * @return the current scope for chaining
     */
    MetricsReporter emit(String name, double value);

    /**
     * Emit a pre-aggregated metric.
     *
     * @param name  the name of the metric to emit
     * @param value the total value of the metric since the last emission
     * @param count the number of times this metric was emitted since the last emission
     * @return the current scope for chaining
     */
    MetricsReporter emit(String name, double value, int count);

    /**
     * This is similar to emit() but will log at an exact instant
     *
     * @param instant the time to log
     * @return current scope for chaining
     */
    default MetricsReporter emit(String name, double value, Instant instant) {
        // Delegates with a count of 1, so implementations only need to provide the four-argument
        // form.
        return emit(name, value, 1, instant);
    }

    /**
     * Emit a metric at an exact instant
     *
     * @param name    the name of the metric to emit
     * @param value   the total value of the metric since the last emission
     * @param numbers The number of times this metric was emitted since the last emission
     * @param when    exact instant this function is executed
     * @return the current scope for chaining
     */
    MetricsReporter emit(String name, double value, int numbers, Instant when);

    /**
     * This will create an enum metric with the given name. Each time an emit statement is called for this enum the same
     * container is reused. This is strongly recommended over all other APIs if you do not need to emit aggregated metrics.
     *
     * @param name the name of the metric to be emitted
     * @param val  the value which this metric will take the sum of whenever this method is called.
     * @return the current scope for chaining
     */
    MetricsScope emit(Enum<?> name, double val);
}
