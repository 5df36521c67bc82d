/*
 * Immutable request body carrying a source's identity strings (service, region, project, fleet,
 * hostname, availability and fault domain) and five lists of metric kinds. Instances are made
 * through Builder: each setter stores a value and records the property name, and build() passes
 * the twelve values to the deprecated all-args constructor, then marks each recorded name on the
 * new model through the ExplicitlySetBmcModel base. Jackson is pointed at the same Builder for
 * deserialization, and toBuilder() runs the path backwards by feeding only the explicitly set
 * properties into a fresh Builder. equals and hashCode cover all twelve fields plus whatever
 * super.equals and super.hashCode contribute.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Sample model for the Agent sending already aggregated metrics and metrics to be aggregated to the dianoga agent.
 */
@JsonDeserialize(builder = MetricAggregationRequest.Builder.class)
@JsonFilter("explicitlySetFilter")
@Data
@AllArgsConstructor(access = AccessLevel.PUBLIC, onConstructor = @__({@Deprecated, @ConstructorProperties(
{"service", "region", "project", "fleet", "hostname", "availabilityDomain", "faultDomain", "metrics", "gauges", "deltaCounters", "cumulativeCounters", "timers"})
}))
public final class MetricAggregationRequest extends ExplicitlySetBmcModel {
    // Field order here must match the @ConstructorProperties list and the argument order in
    // build(), because the generated all-args constructor takes the fields in declaration order
    // and several neighbours share the String type, so a swap would still compile.
    @JsonProperty("service")
    private final String service;

    @JsonProperty("region")
    private final String region;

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

    // The five lists are stored as passed in and the generated getters return them as is, so
    // changes a caller makes to its list after build() show through this model.
    @JsonProperty("metrics")
    private final List<Metric> metrics;

    @JsonProperty("gauges")
    private final List<Gauge> gauges;

    @JsonProperty("deltaCounters")
    private final List<DeltaCounter> deltaCounters;

    @JsonProperty("cumulativeCounters")
    private final List<CumulativeCounter> cumulativeCounters;

    @JsonProperty("timers")
    private final List<Timer> timers;

    // withPrefix "" lets Jackson match JSON properties to the builder's bare-named methods such as
    // service(...) rather than withService(...), and then call build().
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        /**
         * Builder fields start null; any property never set reaches the constructor as null and is
         * left out of the explicit-set record.
         */
        @JsonProperty("service")
        private String service;

        @JsonProperty("region")
        private String region;

        @JsonProperty("project")
        private String project;

        @JsonProperty("fleet")
        private String fleet;

        @JsonProperty("hostname")
        private String hostname;

        @JsonProperty("availabilityDomain")
        private String availabilityDomain;

        @JsonProperty("faultDomain")
        private String faultDomain;

        @JsonProperty("metrics")
        private List<Metric> metrics;

        @JsonProperty("gauges")
        private List<Gauge> gauges;

        @JsonProperty("deltaCounters")
        private List<DeltaCounter> deltaCounters;

        @JsonProperty("cumulativeCounters")
        private List<CumulativeCounter> cumulativeCounters;

        @JsonProperty("timers")
        private List<Timer> timers;

        /**
         * Each setter follows the same three steps: store the value, add the property's Java name
         * to __explicitlySet__, and return this for chaining. Passing null still counts as
         * explicitly set, and calling a setter twice keeps a single entry because the record is a
         * Set.
         */
        public MetricAggregationRequest.Builder service(String service) {
            this.service = service;
            this.__explicitlySet__.add("service");
            return this;
        }

        public MetricAggregationRequest.Builder region(String region) {
            this.region = region;
            this.__explicitlySet__.add("region");
            return this;
        }

        public MetricAggregationRequest.Builder project(String project) {
            this.project = project;
            this.__explicitlySet__.add("project");
            return this;
        }

        public MetricAggregationRequest.Builder fleet(String fleet) {
            this.fleet = fleet;
            this.__explicitlySet__.add("fleet");
            return this;
        }

        public MetricAggregationRequest.Builder hostname(String hostname) {
            this.hostname = hostname;
            this.__explicitlySet__.add("hostname");
            return this;
        }

        public MetricAggregationRequest.Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            this.__explicitlySet__.add("availabilityDomain");
            return this;
        }

        public MetricAggregationRequest.Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            this.__explicitlySet__.add("faultDomain");
            return this;
        }

        public MetricAggregationRequest.Builder metrics(List<Metric> metrics) {
            this.metrics = metrics;
            this.__explicitlySet__.add("metrics");
            return this;
        }

        public MetricAggregationRequest.Builder gauges(List<Gauge> gauges) {
            this.gauges = gauges;
            this.__explicitlySet__.add("gauges");
            return this;
        }

        public MetricAggregationRequest.Builder deltaCounters(List<DeltaCounter> deltaCounters) {
            this.deltaCounters = deltaCounters;
            this.__explicitlySet__.add("deltaCounters");
            return this;
        }

        public MetricAggregationRequest.Builder cumulativeCounters(List<CumulativeCounter> cumulativeCounters) {
            this.cumulativeCounters = cumulativeCounters;
            this.__explicitlySet__.add("cumulativeCounters");
            return this;
        }

        public MetricAggregationRequest.Builder timers(List<Timer> timers) {
            this.timers = timers;
            this.__explicitlySet__.add("timers");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Marks can only be applied once the model exists, so they follow the constructor call.
         * The loop order over the HashSet is unspecified, but each recorded name is marked exactly
         * once.
         */
        public MetricAggregationRequest build() {
            MetricAggregationRequest model = new MetricAggregationRequest(this.service, this.region, this.project,
                    this.fleet, this.hostname, this.availabilityDomain, this.faultDomain, this.metrics, this.gauges,
                    this.deltaCounters, this.cumulativeCounters, this.timers);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * A property is copied only when the source model reports it explicitly set; the rest keep
         * this builder's current values. Copying goes through the setters, so each copied name is
         * recorded again and build() on the result marks it too. Lists are passed by reference, so
         * source and copy share them. Example: a model built with only service("a") yields a
         * builder where service is "a", every other field is null and only "service" is recorded.
         */
        @JsonIgnore
        public MetricAggregationRequest.Builder copy (MetricAggregationRequest model) {
            if (model.wasPropertyExplicitlySet("service")) {
                this.service(model.getService());
            }
            if (model.wasPropertyExplicitlySet("region")) {
                this.region(model.getRegion());
            }
            if (model.wasPropertyExplicitlySet("project")) {
                this.project(model.getProject());
            }
            if (model.wasPropertyExplicitlySet("fleet")) {
                this.fleet(model.getFleet());
            }
            if (model.wasPropertyExplicitlySet("hostname")) {
                this.hostname(model.getHostname());
            }
            if (model.wasPropertyExplicitlySet("availabilityDomain")) {
                this.availabilityDomain(model.getAvailabilityDomain());
            }
            if (model.wasPropertyExplicitlySet("faultDomain")) {
                this.faultDomain(model.getFaultDomain());
            }
            if (model.wasPropertyExplicitlySet("metrics")) {
                this.metrics(model.getMetrics());
            }
            if (model.wasPropertyExplicitlySet("gauges")) {
                this.gauges(model.getGauges());
            }
            if (model.wasPropertyExplicitlySet("deltaCounters")) {
                this.deltaCounters(model.getDeltaCounters());
            }
            if (model.wasPropertyExplicitlySet("cumulativeCounters")) {
                this.cumulativeCounters(model.getCumulativeCounters());
            }
            if (model.wasPropertyExplicitlySet("timers")) {
                this.timers(model.getTimers());
            }
            return this;
        }
    }

    public static MetricAggregationRequest.Builder builder() {
        return new MetricAggregationRequest.Builder();
    }

    // Starting from a new, empty Builder means nothing but the copied properties is set; setting
    // fields on the returned builder does not change this instance.
    public MetricAggregationRequest.Builder toBuilder() {
        return new MetricAggregationRequest.Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    // Output has the form MetricAggregationRequest(super=...service=..., region=..., ...), with
    // String.valueOf rendering null fields as "null" and lists through their own toString.
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("MetricAggregationRequest(");
        sb.append("super=").append(super.toString());
        sb.append("service=").append(String.valueOf(this.service));
        sb.append(", region=").append(String.valueOf(this.region));
        sb.append(", project=").append(String.valueOf(this.project));
        sb.append(", fleet=").append(String.valueOf(this.fleet));
        sb.append(", hostname=").append(String.valueOf(this.hostname));
        sb.append(", availabilityDomain=").append(String.valueOf(this.availabilityDomain));
        sb.append(", faultDomain=").append(String.valueOf(this.faultDomain));
        sb.append(", metrics=").append(String.valueOf(this.metrics));
        sb.append(", gauges=").append(String.valueOf(this.gauges));
        sb.append(", deltaCounters=").append(String.valueOf(this.deltaCounters));
        sb.append(", cumulativeCounters=").append(String.valueOf(this.cumulativeCounters));
        sb.append(", timers=").append(String.valueOf(this.timers));
        sb.append(")");
        return sb.toString();
    }

    // Each field is compared with Objects.equals, so two nulls match and a list matches through
    // its own equals, which for standard List types means the same elements in the same order.
    // super.equals(other) runs last, so whatever the base class compares must also agree.
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof MetricAggregationRequest)) {
            return false;
        } else {
            MetricAggregationRequest other = (MetricAggregationRequest)o;
            return Objects.equals(this.service, other.service)
                    && Objects.equals(this.region, other.region)
                    && Objects.equals(this.project, other.project)
                    && Objects.equals(this.fleet, other.fleet)
                    && Objects.equals(this.hostname, other.hostname)
                    && Objects.equals(this.availabilityDomain, other.availabilityDomain)
                    && Objects.equals(this.faultDomain, other.faultDomain)
                    && Objects.equals(this.metrics, other.metrics)
                    && Objects.equals(this.gauges, other.gauges)
                    && Objects.equals(this.deltaCounters, other.deltaCounters)
                    && Objects.equals(this.cumulativeCounters, other.cumulativeCounters)
                    && Objects.equals(this.timers, other.timers)
                    && super.equals(other);
        }
    }

    // Start at 1, then for each field in declaration order multiply by 59 and add the field's
    // hash, or 43 when null. Example: service "x" (hash 120) gives 1*59+120 = 179; a null region
    // then gives 179*59+43 = 10604. Overflow wraps silently under int arithmetic.
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + (this.service == null?43:this.service.hashCode());
        result = result * 59 + (this.region == null?43:this.region.hashCode());
        result = result * 59 + (this.project == null?43:this.project.hashCode());
        result = result * 59 + (this.fleet == null?43:this.fleet.hashCode());
        result = result * 59 + (this.hostname == null?43:this.hostname.hashCode());
        result = result * 59 + (this.availabilityDomain == null?43:this.availabilityDomain.hashCode());
        result = result * 59 + (this.faultDomain == null?43:this.faultDomain.hashCode());
        result = result * 59 + (this.metrics == null?43:this.metrics.hashCode());
        result = result * 59 + (this.gauges == null?43:this.gauges.hashCode());
        result = result * 59 + (this.deltaCounters == null?43:this.deltaCounters.hashCode());
        result = result * 59 + (this.cumulativeCounters == null?43:this.cumulativeCounters.hashCode());
        result = result * 59 + (this.timers == null?43:this.timers.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }
}
