/*
 * Holds the six string fields that pick out one metric name for deletion, and moves them between
 * JSON and Java through the nested Builder that Jackson is told to use. Each builder setter stores
 * its value and records that property's JSON name in a set. build() passes the values to the
 * constructor and then marks every recorded name on the new instance through the superclass.
 * copy() and toBuilder() read those marks back, so only marked properties reach a new builder.
 * equals and hashCode combine all six fields with the superclass result.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Identifies a single metric name to delete, scoped by project, fleet, host, availability domain and fault domain.
 */
@JsonDeserialize(
        builder = DeleteSingleMetricNameRequest.Builder.class
)
@JsonFilter(value = "explicitlySetFilter")

public final class DeleteSingleMetricNameRequest extends ExplicitlySetBmcModel {
    /**
     * The JSON key matches the field name; the field is final and is null when the builder never
     * received a value for it.
     */
    @JsonProperty("metricName")
    private final String metricName;

    @JsonProperty("project")
    private final String project;

    @JsonProperty("fleet")
    private final String fleet;

    @JsonProperty("hostname")
    private final String hostname;

    @JsonProperty("availabilityDomain")
    private final String availabilityDomain;

    @JsonProperty("faultDomain")
    private final String faultDomain;

    /**
     * Assigns the arguments in the order that ConstructorProperties lists them. build() calls this
     * and then marks the set properties, so a direct call skips that marking loop.
     */
    @Deprecated
        @java.beans.ConstructorProperties(value = { "metricName", "project", "fleet", "hostname", "availabilityDomain", "faultDomain" })
    public DeleteSingleMetricNameRequest(String metricName, String project, String fleet, String hostname, String availabilityDomain, String faultDomain) {

        this.metricName = metricName;

        this.project = project;

        this.fleet = fleet;

        this.hostname = hostname;

        this.availabilityDomain = availabilityDomain;

        this.faultDomain = faultDomain;

    }

    /**
     * An empty withPrefix lets Jackson map each JSON key straight to the builder method of the
     * same name, for example "hostname" to hostname(String), and then call build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("metricName")
        private String metricName;

        /**
         * Records the name even for a null value, so builder().metricName(null).build() gives a
         * null field that still counts as explicitly set.
         */
        public Builder metricName(String metricName) {
            this.metricName = metricName;
            this.__explicitlySet__.add("metricName");
            return this;
        }

        @JsonProperty("project")
        private String project;

        public Builder project(String project) {
            this.project = project;
            this.__explicitlySet__.add("project");
            return this;
        }

        @JsonProperty("fleet")
        private String fleet;

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            this.__explicitlySet__.add("fleet");
            return this;
        }

        @JsonProperty("hostname")
        private String hostname;

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            this.__explicitlySet__.add("hostname");
            return this;
        }

        @JsonProperty("availabilityDomain")
        private String availabilityDomain;

        public Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            this.__explicitlySet__.add("availabilityDomain");
            return this;
        }

        @JsonProperty("faultDomain")
        private String faultDomain;

        public Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            this.__explicitlySet__.add("faultDomain");
            return this;
        }

        /**
         * Collects the JSON names passed to the setters. Because it is a set, calling fleet twice
         * leaves one "fleet" entry and keeps the last value. JsonIgnore keeps it out of the JSON
         * property mapping.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Constructs first and marks second: the instance must exist before names can be marked on
         * it, and its fields can be set only through the constructor.
         */
        public DeleteSingleMetricNameRequest build() {
            DeleteSingleMetricNameRequest model =
                new DeleteSingleMetricNameRequest(
                    this.metricName,
                    this.project,
                    this.fleet,
                    this.hostname,
                    this.availabilityDomain,
                    this.faultDomain);
            // Marks only names whose setter ran; a property never passed to a setter stays
            // unmarked, though its value is null just like an explicitly set null.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Copies a property only when the source marked it, and does so through the setters, so
         * each copied name is marked again in this builder. An unmarked property stays null and
         * unmarked. The values are the references the getters return.
         */
        @JsonIgnore
        public DeleteSingleMetricNameRequest.Builder copy(DeleteSingleMetricNameRequest model) {
            if (model.wasPropertyExplicitlySet("metricName")) {
                this.metricName(model.getMetricName());
            };
            if (model.wasPropertyExplicitlySet("project")) {
                this.project(model.getProject());
            };
            if (model.wasPropertyExplicitlySet("fleet")) {
                this.fleet(model.getFleet());
            };
            if (model.wasPropertyExplicitlySet("hostname")) {
                this.hostname(model.getHostname());
            };
            if (model.wasPropertyExplicitlySet("availabilityDomain")) {
                this.availabilityDomain(model.getAvailabilityDomain());
            };
            if (model.wasPropertyExplicitlySet("faultDomain")) {
                this.faultDomain(model.getFaultDomain());
            };
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static DeleteSingleMetricNameRequest.Builder builder() {
        return new DeleteSingleMetricNameRequest.Builder();
    }

    /**
     * Fills a fresh builder through copy, so toBuilder().build() reproduces the same values and
     * the same set of marked properties.
     */
    public DeleteSingleMetricNameRequest.Builder toBuilder() {
        return new DeleteSingleMetricNameRequest.Builder().copy(this);
    }

    public String getMetricName() {
        return metricName;
    }

    public String getProject() {
        return project;
    }

    public String getFleet() {
        return fleet;
    }

    public String getHostname() {
        return hostname;
    }

    public String getAvailabilityDomain() {
        return availabilityDomain;
    }

    public String getFaultDomain() {
        return faultDomain;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * Puts the superclass text first, then each field through String.valueOf, which prints a null
     * field as "null".
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("DeleteSingleMetricNameRequest(");
        sb.append("super=").append(super.toString());
        sb.append("metricName=").append(String.valueOf(this.metricName));
        sb.append(", project=").append(String.valueOf(this.project));
        sb.append(", fleet=").append(String.valueOf(this.fleet));
        sb.append(", hostname=").append(String.valueOf(this.hostname));
        sb.append(", availabilityDomain=").append(String.valueOf(this.availabilityDomain));
        sb.append(", faultDomain=").append(String.valueOf(this.faultDomain));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so instanceof admits only this exact type.
        if (!(o instanceof DeleteSingleMetricNameRequest)) {
            return false;
        }
        DeleteSingleMetricNameRequest other = (DeleteSingleMetricNameRequest) o;
        // Objects.equals treats two null fields as equal. The superclass check runs last, so it is
        // reached only when all six fields match.
        return Objects.equals(this.metricName, other.metricName)
                && Objects.equals(this.project, other.project)
                && Objects.equals(this.fleet, other.fleet)
                && Objects.equals(this.hostname, other.hostname)
                && Objects.equals(this.availabilityDomain, other.availabilityDomain)
                && Objects.equals(this.faultDomain, other.faultDomain)
                && super.equals(other);
    }

    /**
     * Starts at 1, then for each field multiplies by 59 and adds the field's hash, or 43 for null.
     * With every field null the steps run 102, 6061, 357642 and onward; int arithmetic wraps on
     * overflow without error. super.hashCode() goes in last, in step with the super.equals call.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.metricName == null ? 43 : this.metricName.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.hostname == null ? 43 : this.hostname.hashCode());
        result = result * PRIME + (this.availabilityDomain == null ? 43 : this.availabilityDomain.hashCode());
        result = result * PRIME + (this.faultDomain == null ? 43 : this.faultDomain.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
