// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.model.MetricDataDetails: one metric stream (namespace, name, dimensions) with datapoints.
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK model, whose equals and hashCode compare all fields, this stub defines neither,
 * so two instances with equal values are equal only when they are the same object.
 */
public class MetricDataDetails {
    @JsonProperty("namespace")
    private String namespace;
    @JsonProperty("resourceGroup")
    private String resourceGroup;
    @JsonProperty("compartmentId")
    private String compartmentId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("dimensions")
    private Map<String, String> dimensions;
    @JsonProperty("metadata")
    private Map<String, String> metadata;
    @JsonProperty("datapoints")
    private List<Datapoint> datapoints;

    private MetricDataDetails() {
    }

    public static Builder builder() { return new Builder(); }

    public String getNamespace() { return namespace; }

    public String getResourceGroup() { return resourceGroup; }

    public String getCompartmentId() { return compartmentId; }

    public String getName() { return name; }

    public Map<String, String> getDimensions() { return dimensions; }

    public Map<String, String> getMetadata() { return metadata; }

    public List<Datapoint> getDatapoints() { return datapoints; }

    @Override
    public String toString() {
        return "MetricDataDetails(namespace=" + namespace + ", resourceGroup=" + resourceGroup + ", compartmentId="
                + compartmentId + ", name=" + name + ", dimensions=" + dimensions + ", metadata=" + metadata
                + ", datapoints=" + datapoints + ")";
    }

    public static class Builder {
        private final MetricDataDetails m = new MetricDataDetails();

        public Builder namespace(String v) { m.namespace = v; return this; }

        public Builder resourceGroup(String v) { m.resourceGroup = v; return this; }

        public Builder compartmentId(String v) { m.compartmentId = v; return this; }

        public Builder name(String v) { m.name = v; return this; }

        public Builder dimensions(Map<String, String> v) { m.dimensions = v; return this; }

        public Builder metadata(Map<String, String> v) { m.metadata = v; return this; }

        public Builder datapoints(List<Datapoint> v) { m.datapoints = v; return this; }

        public MetricDataDetails build() {
            MetricDataDetails r = new MetricDataDetails();
            r.namespace = m.namespace;
            r.resourceGroup = m.resourceGroup;
            r.compartmentId = m.compartmentId;
            r.name = m.name;
            r.dimensions = m.dimensions;
            r.metadata = m.metadata;
            r.datapoints = m.datapoints;
            return r;
        }
    }
}
