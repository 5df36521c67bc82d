/*
 * Holds the deployment stage on top of Dropwizard's base configuration; the stage is read from the
 * service's configuration file through the setter.
 */
package com.oracle.pic.commons.service.configuration;

import io.dropwizard.Configuration;

import javax.validation.constraints.NotNull;

/**
 * Base Dropwizard configuration of a service: the server, logging and metrics settings of
 * {@link Configuration}, plus the stage (e.g. beta, prod) the service runs in, which subclasses use
 * to select stage specific settings.
 */
public class ServiceConfiguration extends Configuration {

    /**
     * Dropwizard validates the configuration at startup, so a file without a stage stops the
     * service from starting.
     */
    @NotNull
    private String stage;

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }
}
