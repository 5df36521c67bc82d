package com.oracle.pic.commons.metrics.stats;

/**
 * Supports transforming a value into an aggregate value in some way.
 */
public interface Measurable {

    /**
     * Transforms the inputValue and stores it.
     *
     * @param inputValue to process
     * @param now        to calculate things over time
     */
    void record(double inputValue, long now);

    /**
     * Returns the aggregated result.
     *
     * @return a value which represents an aggregate over a period of time
     */
    double measure();

    /**
     * Returns a copy of the inner state used to aggregate the data.
     *
     * @return copy of the current state
     */
    Measurable copy();
}
