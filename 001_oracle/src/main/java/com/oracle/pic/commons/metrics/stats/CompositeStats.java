package com.oracle.pic.commons.metrics.stats;

import java.util.Map;

/**
 * A Measurable which emits multiple values after each measure.
 */
public interface CompositeStats extends Measurable {

    /**
     * The different values with each qualifier.
     * @return the values
     */
    Map<String, Double> measureValues();
}
