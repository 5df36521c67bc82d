/*
 * Guice module that exposes the service configuration, the stage and region selected metrics
 * configuration and the environment's metric registry. It also installs the shared metrics and
 * core service modules. Because configure() calls getMetricsConfiguration, a region or stage
 * lacking metrics settings fails with InvalidParameterException while the injector is being built.
 */
package com.oracle.pic.identity.common.configuration;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.AbstractModule;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.service.ServiceCoreModules;
import com.oracle.pic.commons.service.configuration.ServiceConfiguration;
import com.oracle.pic.commons.service.metrics.guava.MetricsModules;
import com.oracle.pic.commons.service.metrics.jersey.MetricsConfiguration;
import com.oracle.pic.identity.common.metric.IdentityMetricsSetup;

import io.dropwizard.setup.Environment;

import lombok.NonNull;

/**
 * Guice module that binds the service configuration and metrics, using the region based settings of an
 * {@link IdentityServiceConfiguration}.
 */
public class IdentityServiceModule extends AbstractModule {

    @NonNull
    private final Environment env;
    @NonNull
    protected final IdentityServiceConfiguration config;
    @NonNull
    private final MetricsNamingStrategy metricsNamingStrategy;

    public IdentityServiceModule(IdentityServiceConfiguration config, Environment env,
                                 MetricsNamingStrategy metricsNamingStrategy) {
        this.config = config;
        this.env = env;
        this.metricsNamingStrategy = metricsNamingStrategy;
    }

    /**
     * Uses the default metrics naming strategy from IdentityMetricsSetup.
     */
    public IdentityServiceModule(IdentityServiceConfiguration config, Environment env) {
        this(config, env, IdentityMetricsSetup.metricsStrategy());
    }

    /**
     * Because explicit bindings are required, every type injected elsewhere must be bound here or
     * in an installed module; just-in-time bindings are refused.
     */
    @Override
    protected void configure() {
        //require explicit bindings
        binder().requireExplicitBindings();

        //expose service configuration
        bind(ServiceConfiguration.class).toInstance(config);

        //jersey metrics configuration & metric registry
        bind(MetricsConfiguration.class).toInstance(config.getMetricsConfiguration());
        bind(MetricRegistry.class).toInstance(env.metrics());

        // The metrics module receives the same per-region metrics configuration bound above, named
        // by the chosen strategy.
        install(MetricsModules.createModuleWithCustomNamingStrategy(config.getMetricsConfiguration(), metricsNamingStrategy));
        install(ServiceCoreModules.createModule(config));

    }
}
