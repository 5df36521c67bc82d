/*
 * Immutable request carrying eight metric-name attributes, from name and tenant through
 * granularity, built through the nested Builder or by Jackson. Each builder setter stores its
 * value and records the property name in a set. build() calls the constructor and then replays
 * that set onto the new instance through markPropertyAsExplicitlySet, so an explicit null stays
 * distinct from a property never given. copy() and toBuilder() read the marks back with
 * wasPropertyExplicitlySet, and equals, hashCode and toString are hand-written over all eight
 * fields plus the base class.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("Lombok")
@Value
@JsonDeserialize(builder = CreateUpdateMetricNameRequest.Builder.class)
@JsonFilter("explicitlySetFilter")
public class CreateUpdateMetricNameRequest extends ExplicitlySetBmcModel {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("tenantId")
    private final String tenantId;

    @JsonProperty("metricId")
    private final String metricId;

    @JsonProperty("hostname")
    private final String hostname;

    @JsonProperty("availabilityDomain")
    private final String availabilityDomain;

    @JsonProperty("fleet")
    private final String fleet;

    @JsonProperty("project")
    private final String project;

    /**
     * The granularity of the metric
     */
    @JsonProperty("granularity")
    private final Integer granularity;

    /**
     * Assigns all eight values as given, with no checks or defaults; an instance made here
     * directly has nothing marked as explicitly set, since only Builder.build() does that marking.
     */
    @Deprecated
    @ConstructorProperties({"name", "tenantId", "metricId", "hostname", "availabilityDomain", "fleet", "project", "granularity"})
    public CreateUpdateMetricNameRequest(String name, String tenantId, String metricId, String hostname, String availabilityDomain, String fleet, String project, Integer granularity) {
        this.name = name;
        this.tenantId = tenantId;
        this.metricId = metricId;
        this.hostname = hostname;
        this.availabilityDomain = availabilityDomain;
        this.fleet = fleet;
        this.project = project;
        this.granularity = granularity;
    }

    /**
     * The empty prefix lets Jackson match each JSON key to the bare-named method such as
     * tenantId(String), so deserializing calls these setters and marks every key present,
     * including keys whose value is null.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("name")
        private String name;

        @JsonProperty("tenantId")
        private String tenantId;

        @JsonProperty("metricId")
        private String metricId;

        @JsonProperty("hostname")
        private String hostname;

        @JsonProperty("availabilityDomain")
        private String availabilityDomain;

        @JsonProperty("fleet")
        private String fleet;

        @JsonProperty("project")
        private String project;

        @JsonProperty("granularity")
        private Integer granularity;

        /**
         * A null argument still marks the property, which keeps an explicit null apart from an
         * omitted one; calling a setter twice keeps the last value and one set entry.
         */
        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            this.__explicitlySet__.add("tenantId");
            return this;
        }

        public Builder metricId(String metricId) {
            this.metricId = metricId;
            this.__explicitlySet__.add("metricId");
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            this.__explicitlySet__.add("hostname");
            return this;
        }

        public Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            this.__explicitlySet__.add("availabilityDomain");
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            this.__explicitlySet__.add("fleet");
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            this.__explicitlySet__.add("project");
            return this;
        }

        public Builder granularity(Integer granularity) {
            this.granularity = granularity;
            this.__explicitlySet__.add("granularity");
            return this;
        }

        /**
         * Though declared after the setters, this initializer runs when the builder is
         * constructed, before any setter can add to it.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * The instance must exist before it can be marked; for example
         * builder().name("m").granularity(null).build() marks name and granularity and leaves the
         * other six null and unmarked.
         */
        public CreateUpdateMetricNameRequest build() {
            CreateUpdateMetricNameRequest __instance__ = new CreateUpdateMetricNameRequest(name, tenantId, metricId, hostname, availabilityDomain, fleet, project, granularity);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies only properties marked on o, leaving every other builder field as it is, so on a
         * fresh builder the marked set carries over unchanged; a null o throws
         * NullPointerException at the first check.
         */
        @JsonIgnore
        public Builder copy(CreateUpdateMetricNameRequest o) {
            if (o.wasPropertyExplicitlySet("name")) {
                this.name(o.getName());
            }
            if (o.wasPropertyExplicitlySet("tenantId")) {
                this.tenantId(o.getTenantId());
            }
            if (o.wasPropertyExplicitlySet("metricId")) {
                this.metricId(o.getMetricId());
            }
            if (o.wasPropertyExplicitlySet("hostname")) {
                this.hostname(o.getHostname());
            }
            if (o.wasPropertyExplicitlySet("availabilityDomain")) {
                this.availabilityDomain(o.getAvailabilityDomain());
            }
            if (o.wasPropertyExplicitlySet("fleet")) {
                this.fleet(o.getFleet());
            }
            if (o.wasPropertyExplicitlySet("project")) {
                this.project(o.getProject());
            }
            if (o.wasPropertyExplicitlySet("granularity")) {
                this.granularity(o.getGranularity());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Changing the returned builder and building again leaves this instance untouched, because all
     * its fields are final.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("CreateUpdateMetricNameRequest(");
        sb.append("super=").append(super.toString());
        sb.append("name=").append(String.valueOf(this.name));
        sb.append(", tenantId=").append(String.valueOf(this.tenantId));
        sb.append(", metricId=").append(String.valueOf(this.metricId));
        sb.append(", hostname=").append(String.valueOf(this.hostname));
        sb.append(", availabilityDomain=").append(String.valueOf(this.availabilityDomain));
        sb.append(", fleet=").append(String.valueOf(this.fleet));
        sb.append(", project=").append(String.valueOf(this.project));
        sb.append(", granularity=").append(String.valueOf(this.granularity));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Objects.equals treats two nulls as equal; super.equals must also agree, so state the base
     * class compares takes part too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CreateUpdateMetricNameRequest)) {
            return false;
        }
        CreateUpdateMetricNameRequest other = (CreateUpdateMetricNameRequest) o;
        return Objects.equals(this.name, other.name)
                && Objects.equals(this.tenantId, other.tenantId)
                && Objects.equals(this.metricId, other.metricId)
                && Objects.equals(this.hostname, other.hostname)
                && Objects.equals(this.availabilityDomain, other.availabilityDomain)
                && Objects.equals(this.fleet, other.fleet)
                && Objects.equals(this.project, other.project)
                && Objects.equals(this.granularity, other.granularity)
                && super.equals(other);
    }

    /**
     * Folds result = result * 59 + (field hash, or 43 for null), then adds the base hash; with
     * name and tenantId both null the first two steps give (1*59+43)*59+43 = 6061. Any field added
     * to equals must be added here as well.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + ((this.name == null) ? 43 : this.name.hashCode());
        result = result * PRIME + ((this.tenantId == null) ? 43 : this.tenantId.hashCode());
        result = result * PRIME + ((this.metricId == null) ? 43 : this.metricId.hashCode());
        result = result * PRIME + ((this.hostname == null) ? 43 : this.hostname.hashCode());
        result = result * PRIME + ((this.availabilityDomain == null) ? 43 : this.availabilityDomain.hashCode());
        result = result * PRIME + ((this.fleet == null) ? 43 : this.fleet.hashCode());
        result = result * PRIME + ((this.project == null) ? 43 : this.project.hashCode());
        result = result * PRIME + ((this.granularity == null) ? 43 : this.granularity.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
