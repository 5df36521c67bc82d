/*
 * Builds a Guice module that binds one metrics naming strategy for injection, after checking that
 * both arguments are present.
 */
package com.oracle.pic.commons.service.metrics.guava;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.service.metrics.jersey.MetricsConfiguration;

import java.util.Objects;

/**
 * Guice modules for a service's metrics.
 */
public final class MetricsModules {

    /**
     * Only static factories; never instantiated.
     */
    private MetricsModules() {
    }

    /**
     * A module binding the given naming strategy, used to name the metrics of every scope. The
     * metrics configuration must be given: a service without one for its region and stage does not
     * start.
     */
    public static Module createModuleWithCustomNamingStrategy(MetricsConfiguration metricsConfiguration,
                                                              MetricsNamingStrategy namingStrategy) {
        // Both checks run when the module is created, before any injector exists, and fail with a
        // NullPointerException whose message names the argument.
        Objects.requireNonNull(metricsConfiguration, "metricsConfiguration");
        Objects.requireNonNull(namingStrategy, "namingStrategy");
        return new AbstractModule() {
            @Override
            protected void configure() {
                // A single instance is bound, so every injection point of MetricsNamingStrategy
                // receives that same object.
                bind(MetricsNamingStrategy.class).toInstance(namingStrategy);
            }
        };
    }
}
