package com.oracle.pic.commons.metrics.metrictypes;

/**
 * Base class for all metrics measurements.
 */
abstract class Measurement {

    /**
     * The name is set once at construction and never changes.
     */
    private final String name;

    Measurement(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
