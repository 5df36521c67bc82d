package com.oracle.pic.identity.common.service;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.oracle.pic.commons.metrics.naming.MetricsNamingStrategy;
import com.oracle.pic.commons.service.configuration.ServiceConfiguration;
import com.oracle.pic.identity.common.configuration.IdentityServiceConfiguration;
import com.oracle.pic.identity.common.configuration.IdentityServiceModule;

import io.dropwizard.configuration.YamlConfigurationFactory;
import io.dropwizard.jackson.Jackson;
import io.dropwizard.jersey.validation.Validators;
import io.dropwizard.setup.Environment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;

import org.junit.Test;

/**
 * The service's Guice module over a configuration loaded from YAML as Dropwizard loads it; the
 * injector builds when the region and stage have a metrics entry and fails when the stage has none.
 */
public class IdentityServiceModuleTest {

    private static final String YAML = "region: r1\nrealm: oc1\nstage: %s\n"
            + "serverConfigurationPerRegion: {values: {r1: {}}}\n"
            + "loggingConfigurationPerRegion: {values: {r1: {}}}\n"
            + "metricsConfigurationPerRegion: {values: {r1: {values: {beta: {}}}}}\n"
            + "faultiEnabledPerRegion: {values: {r1: false}}\n"
            + "productionEnvironmentPerRegion: {values: {r1: false}}\n";

    private static IdentityServiceConfiguration load(String stage) throws Exception {
        return new YamlConfigurationFactory<>(IdentityServiceConfiguration.class, Validators.newValidator(),
                Jackson.newObjectMapper(), "dw")
                .build(path -> new ByteArrayInputStream(String.format(YAML, stage).getBytes(StandardCharsets.UTF_8)),
                        "service.yml");
    }

    private static Environment environment() {
        return new Environment("svc", Jackson.newObjectMapper(), Validators.newValidator(), new MetricRegistry(),
                IdentityServiceModuleTest.class.getClassLoader());
    }

    @Test
    public void injectorBuildsWithMetricsEntryForRegionAndStage() throws Exception {
        IdentityServiceConfiguration config = load("beta");
        Environment env = environment();
        Injector injector = Guice.createInjector(new IdentityServiceModule(config, env));
        assertSame(config, injector.getInstance(ServiceConfiguration.class));
        assertSame(env.metrics(), injector.getInstance(MetricRegistry.class));
        injector.getInstance(MetricsNamingStrategy.class);
    }

    @Test
    public void injectorFailsWhenStageHasNoMetricsEntry() throws Exception {
        IdentityServiceConfiguration config = load("prod");
        try {
            Guice.createInjector(new IdentityServiceModule(config, environment()));
            fail("built without a metrics entry for r1/prod");
        } catch (CreationException e) {
            assertTrue(e.getCause() instanceof InvalidParameterException);
        }
    }
}
