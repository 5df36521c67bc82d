/*
 * Holds factory methods for the Guice modules all services share; it cannot be instantiated.
 */
package com.oracle.pic.commons.service;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.oracle.pic.commons.service.configuration.ServiceConfiguration;

import io.dropwizard.Configuration;

import java.util.Objects;

/**
 * Guice modules every service installs.
 */
public final class ServiceCoreModules {

    private ServiceCoreModules() {
    }

    /**
     * A module binding the service's configuration as its Dropwizard {@link Configuration}.
     */
    public static Module createModule(ServiceConfiguration configuration) {
        // Fails here, when the module is made, rather than later while the injector is built.
        Objects.requireNonNull(configuration, "configuration");
        return new AbstractModule() {
            @Override
            protected void configure() {
                // Only the Dropwizard base type is bound, so injecting Configuration yields this
                // object.
                bind(Configuration.class).toInstance(configuration);
            }
        };
    }
}
