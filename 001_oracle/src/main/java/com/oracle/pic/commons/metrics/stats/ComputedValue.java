/*
 * Immutable Lombok value holding one computed result of a stat.
 */
package com.oracle.pic.commons.metrics.stats;

import lombok.Value;

/**
 * One value a sensor computed for a stat over a window: the metric name, the window start in epoch
 * milliseconds and the value.
 */
@Value
public class ComputedValue {
    String name;
    long timestamp;
    double value;
}
