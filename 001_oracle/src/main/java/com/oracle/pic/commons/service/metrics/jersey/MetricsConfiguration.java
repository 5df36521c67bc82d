package com.oracle.pic.commons.service.metrics.jersey;

/**
 * Metrics settings of a service for one region and stage. Services select one per region and stage
 * and bind it in their Guice module; it carries no settings of its own yet.
 */
public class MetricsConfiguration {
}
