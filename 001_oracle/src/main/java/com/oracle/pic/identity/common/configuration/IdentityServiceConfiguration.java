/*
 * Picks per-region settings out of nested name-keyed maps using the configured region, and metrics
 * also by the inherited stage. Logging and server factories are pushed into the parent
 * configuration as soon as both the region and the matching map are set, whichever setter runs
 * last. The other per-region values are resolved lazily by their getters. Every lookup for a
 * region or stage missing from its map throws InvalidParameterException, either at configuration
 * binding time or on first read.
 */
package com.oracle.pic.identity.common.configuration;

import com.oracle.pic.commons.service.configuration.ServiceConfiguration;
import com.oracle.pic.commons.service.metrics.jersey.MetricsConfiguration;

import io.dropwizard.logging.LoggingFactory;
import io.dropwizard.server.ServerFactory;

import java.security.InvalidParameterException;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Service configuration whose server, logging, metrics and flag settings are selected based on the configured
 * region (and, for metrics, the stage).
 */
public class IdentityServiceConfiguration extends ServiceConfiguration {

    /**
     * Each map below is keyed by region name; metrics adds a second, stage-keyed level.
     */
    @NotNull
    private MultiMapConfig<ServerFactory> serverConfigurationPerRegion;
    @NotNull
    private MultiMapConfig<LoggingFactory> loggingConfigurationPerRegion;
    @NotNull
    private MultiMapConfig<MultiMapConfig<MetricsConfiguration>> metricsConfigurationPerRegion;
    @NotNull
    private MultiMapConfig<Boolean> faultiEnabledPerRegion;
    @NotNull
    private MultiMapConfig<Boolean> productionEnvironmentPerRegion;

    private boolean faultiEnabled = false;
    @NotEmpty
    private String region;
    @NotEmpty
    private String realm;


    /**
     * Same two-level lookup as the data plane endpoint: the region map is checked before indexing
     * by stage, so each missing level reports its own message. For example, region "r1" present
     * but stage "beta" absent throws the message that names both.
     */
    public MetricsConfiguration getMetricsConfiguration() {
        if (metricsConfigurationPerRegion.getValues().get(getRegion()) == null) {
            throw new InvalidParameterException(String.format("Region: [%s] has not metrics configuration", getRegion()));
        }
        MetricsConfiguration val = metricsConfigurationPerRegion.getValues().get(getRegion()).getValues().get(getStage());
            if(val == null) {
                throw new InvalidParameterException(String.format("Region: [%s], Stage: [%s] has not metrics configuration", getRegion(), getStage()));
            }
           return val;
    }


    /**
     * Applies the matching logging factory immediately only if the region is already known;
     * otherwise setRegion applies it later. This makes the result independent of the order in
     * which the two properties are set.
     */
    public void setLoggingConfigurationPerRegion(MultiMapConfig<LoggingFactory> conf) {
        loggingConfigurationPerRegion = conf;
        if(getRegion() != null) {
            if (loggingConfigurationPerRegion.getValues().get(getRegion()) == null) {
                throw new InvalidParameterException(String.format("Region: [%s] has not logging configuration", getRegion()));
            }
            setLoggingFactory(loggingConfigurationPerRegion.getValues().get(getRegion()));
        }        
    }

    /**
     * Mirrors setLoggingConfigurationPerRegion: the server factory is applied here when the region
     * is already set, or later by setRegion.
     */
    public void setServerConfigurationPerRegion(MultiMapConfig<ServerFactory> conf) {
        serverConfigurationPerRegion = conf;
        if(getRegion() != null) {
            if (serverConfigurationPerRegion.getValues().get(getRegion()) == null) {
                throw new InvalidParameterException(String.format("Region: [%s] has not server configuration", getRegion()));
            }

            setServerFactory(serverConfigurationPerRegion.getValues().get(getRegion()));
        }

    }


    /**
     * Re-selects the logging and server factories for the new region from whichever per-region
     * maps are already present. A region missing from either map fails right away rather than at
     * first use.
     */
    public void setRegion(String region) {
        this.region = region;
        if(loggingConfigurationPerRegion != null) {
            if (loggingConfigurationPerRegion.getValues().get(getRegion()) == null) {
                throw new InvalidParameterException(String.format("Region: [%s] has not logging configuration", getRegion()));
            }
            setLoggingFactory(loggingConfigurationPerRegion.getValues().get(getRegion()));
        }
        if(serverConfigurationPerRegion != null) {
            if (serverConfigurationPerRegion.getValues().get(getRegion()) == null) {
                throw new InvalidParameterException(String.format("Region: [%s] has not server configuration", getRegion()));
            }

            setServerFactory(serverConfigurationPerRegion.getValues().get(getRegion()));
        }
    }

    /**
     * The explicit null check replaces the NullPointerException that unboxing a missing Boolean
     * would throw. The value comes from the per-region map, not from the faultiEnabled field.
     */
    public boolean isFaultiEnabled() {
        if(faultiEnabledPerRegion.getValues().get(getRegion()) == null) {
            throw new InvalidParameterException(String.format("Region: [%s] is not defined for faultiEnabled configuration", getRegion()));
        }
        return faultiEnabledPerRegion.getValues().get(getRegion());
    }

    /**
     * Same null guard as isFaultiEnabled, for the same unboxing reason.
     */
    public boolean isProductionEnvironment() {
        if(productionEnvironmentPerRegion.getValues().get(getRegion()) == null) {
            throw new InvalidParameterException(String.format("Region: [%s] is not defined for productionEnvironment configuration", getRegion()));
        }
        return productionEnvironmentPerRegion.getValues().get(getRegion());
    }

    public void setMetricsConfigurationPerRegion(MultiMapConfig<MultiMapConfig<MetricsConfiguration>> metricsConfigurationPerRegion) {
        this.metricsConfigurationPerRegion = metricsConfigurationPerRegion;
    }

    public void setFaultiEnabledPerRegion(MultiMapConfig<Boolean> faultiEnabledPerRegion) {
        this.faultiEnabledPerRegion = faultiEnabledPerRegion;
    }

    public void setProductionEnvironmentPerRegion(MultiMapConfig<Boolean> productionEnvironmentPerRegion) {
        this.productionEnvironmentPerRegion = productionEnvironmentPerRegion;
    }

    public void setFaultiEnabled(boolean faultiEnabled) {
        this.faultiEnabled = faultiEnabled;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public MultiMapConfig<ServerFactory> getServerConfigurationPerRegion() {
        return serverConfigurationPerRegion;
    }

    public MultiMapConfig<LoggingFactory> getLoggingConfigurationPerRegion() {
        return loggingConfigurationPerRegion;
    }

    public MultiMapConfig<MultiMapConfig<MetricsConfiguration>> getMetricsConfigurationPerRegion() {
        return metricsConfigurationPerRegion;
    }

    public MultiMapConfig<Boolean> getFaultiEnabledPerRegion() {
        return faultiEnabledPerRegion;
    }

    public MultiMapConfig<Boolean> getProductionEnvironmentPerRegion() {
        return productionEnvironmentPerRegion;
    }

    public String getRegion() {
        return region;
    }

    public String getRealm() {
        return realm;
    }

}
