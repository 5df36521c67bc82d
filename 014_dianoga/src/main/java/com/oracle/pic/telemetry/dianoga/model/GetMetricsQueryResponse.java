/*
 * JSON model with final fields for one metrics query result: a metric name and aggregation, seven
 * more strings from hostname to fd, a granularity, a list of datapoints and a list of further tag
 * strings. Code and Jackson both fill the nested Builder, which stores each value and records the
 * name of every property whose setter ran. build() hands all twelve values to the constructor and
 * then marks those names on the new model. toBuilder() goes the other way, feeding back only the
 * properties the model reports as marked, while equals and hashCode cover all twelve fields and
 * then defer to the superclass.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Jackson reads JSON through Builder rather than the constructor. When writing, properties pass
 * through the filter registered under the id explicitlySetFilter, and Jackson fails with an error
 * if no filter provider on the ObjectMapper supplies that id.
 */
@JsonDeserialize(
        builder = GetMetricsQueryResponse.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class GetMetricsQueryResponse extends ExplicitlySetBmcModel {

    @JsonProperty("metric")
    private final String metric;

    @JsonProperty("aggregation")
    private final String aggregation;

    @JsonProperty("hostname")
    private final String hostname;

    @JsonProperty("service")
    private final String service;

    @JsonProperty("region")
    private final String region;

    @JsonProperty("project")
    private final String project;

    @JsonProperty("fleet")
    private final String fleet;

    @JsonProperty("ad")
    private final String ad;

    @JsonProperty("fd")
    private final String fd;

    /**
     * Boxed so it can be null when no value was supplied; equals treats two nulls as a match and
     * hashCode uses 43 for null.
     */
    @JsonProperty("granularity")
    private final Integer granularity;

    /**
     * The list passed to the constructor is stored as given, not copied, so the model shares it
     * with its builder and caller; null and an empty list are different values for equals and
     * hashCode.
     */
    @JsonProperty("datapoints")
    private final List<DataPoint> datapoints;

    @JsonProperty("otherExistingTags")
    private final List<String> otherExistingTags;

    /**
     * Assigns each argument straight to its field with no checks, so any field may be null. It
     * marks nothing as explicitly set; build() does that afterwards, and copy() skips any property
     * that was never marked. The argument order must match the ConstructorProperties names and the
     * call in build().
     */
    @Deprecated
    @ConstructorProperties({"metric", "aggregation", "hostname", "service", "region", "project", "fleet", "ad", "fd", "granularity", "datapoints", "otherExistingTags"})
    public GetMetricsQueryResponse(String metric, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity, List<DataPoint> datapoints, List<String> otherExistingTags) {
        this.metric = metric;
        this.aggregation = aggregation;
        this.hostname = hostname;
        this.service = service;
        this.region = region;
        this.project = project;
        this.fleet = fleet;
        this.ad = ad;
        this.fd = fd;
        this.granularity = granularity;
        this.datapoints = datapoints;
        this.otherExistingTags = otherExistingTags;
    }

    /**
     * An empty prefix makes Jackson match each JSON key to the builder method of the same name,
     * for example key region to region(String), so keys read from JSON are recorded in
     * __explicitlySet__ the same way as calls made in code.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("metric")
        private String metric;

        @JsonProperty("aggregation")
        private String aggregation;

        @JsonProperty("hostname")
        private String hostname;

        @JsonProperty("service")
        private String service;

        @JsonProperty("region")
        private String region;

        @JsonProperty("project")
        private String project;

        @JsonProperty("fleet")
        private String fleet;

        @JsonProperty("ad")
        private String ad;

        @JsonProperty("fd")
        private String fd;

        @JsonProperty("granularity")
        private Integer granularity;

        @JsonProperty("datapoints")
        private List<DataPoint> datapoints;

        @JsonProperty("otherExistingTags")
        private List<String> otherExistingTags;

        /**
         * Every setter follows this pattern: store the value, record the name, return this for
         * chaining. A null argument still counts as set, and a second call replaces the value
         * while the name stays in the set once.
         */
        public Builder metric(String metric) {
            this.metric = metric;
            this.__explicitlySet__.add("metric");
            return this;
        }

        public Builder aggregation(String aggregation) {
            this.aggregation = aggregation;
            this.__explicitlySet__.add("aggregation");
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            this.__explicitlySet__.add("hostname");
            return this;
        }

        public Builder service(String service) {
            this.service = service;
            this.__explicitlySet__.add("service");
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            this.__explicitlySet__.add("region");
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            this.__explicitlySet__.add("project");
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            this.__explicitlySet__.add("fleet");
            return this;
        }

        public Builder ad(String ad) {
            this.ad = ad;
            this.__explicitlySet__.add("ad");
            return this;
        }

        public Builder fd(String fd) {
            this.fd = fd;
            this.__explicitlySet__.add("fd");
            return this;
        }

        public Builder granularity(Integer granularity) {
            this.granularity = granularity;
            this.__explicitlySet__.add("granularity");
            return this;
        }

        public Builder datapoints(List<DataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        public Builder otherExistingTags(List<String> otherExistingTags) {
            this.otherExistingTags = otherExistingTags;
            this.__explicitlySet__.add("otherExistingTags");
            return this;
        }

        /**
         * Names of properties whose setter ran; JsonIgnore keeps it out of the JSON mapping.
         * Nothing clears it, so building twice from one Builder gives the second model every mark
         * made before the first build as well.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public GetMetricsQueryResponse build() {
            GetMetricsQueryResponse model =
                new GetMetricsQueryResponse(
                    this.metric,
                    this.aggregation,
                    this.hostname,
                    this.service,
                    this.region,
                    this.project,
                    this.fleet,
                    this.ad,
                    this.fd,
                    this.granularity,
                    this.datapoints,
                    this.otherExistingTags);
            // Marks are applied after construction because the constructor takes only values. For
            // example, a Builder on which only metric and granularity were called yields a model
            // with the other ten fields null and those two names marked.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Calls this Builder's own setters for each property the model reports as marked, so marks
         * carry over along with values; an unmarked property leaves this Builder's current value
         * untouched. A null model throws NullPointerException at the first check.
         */
        @JsonIgnore
        public Builder copy(GetMetricsQueryResponse model) {
            if (model.wasPropertyExplicitlySet("metric")) {
                this.metric(model.getMetric());
            }
            if (model.wasPropertyExplicitlySet("aggregation")) {
                this.aggregation(model.getAggregation());
            }
            if (model.wasPropertyExplicitlySet("hostname")) {
                this.hostname(model.getHostname());
            }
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
            if (model.wasPropertyExplicitlySet("ad")) {
                this.ad(model.getAd());
            }
            if (model.wasPropertyExplicitlySet("fd")) {
                this.fd(model.getFd());
            }
            if (model.wasPropertyExplicitlySet("granularity")) {
                this.granularity(model.getGranularity());
            }
            if (model.wasPropertyExplicitlySet("datapoints")) {
                this.datapoints(model.getDatapoints());
            }
            if (model.wasPropertyExplicitlySet("otherExistingTags")) {
                this.otherExistingTags(model.getOtherExistingTags());
            }
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The returned Builder holds only the marked properties, so a field whose value came from a
     * direct constructor call without a mark comes back null after build().
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getMetric() {
        return metric;
    }

    public String getAggregation() {
        return aggregation;
    }

    public String getHostname() {
        return hostname;
    }

    public String getService() {
        return service;
    }

    public String getRegion() {
        return region;
    }

    public String getProject() {
        return project;
    }

    public String getFleet() {
        return fleet;
    }

    public String getAd() {
        return ad;
    }

    public String getFd() {
        return fd;
    }

    public Integer getGranularity() {
        return granularity;
    }

    /**
     * Returns the stored list itself, so changing it changes this model, its equality and its hash
     * code.
     */
    public List<DataPoint> getDatapoints() {
        return datapoints;
    }

    public List<String> getOtherExistingTags() {
        return otherExistingTags;
    }

    @Override
    public String toString() {
        // Uses the one-argument form with true; the text starts with the superclass's string and
        // then lists every field, with null fields printed as the word null by String.valueOf.
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the string
     * @return string representation
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("GetMetricsQueryResponse(");
        sb.append("super=").append(super.toString());
        sb.append("metric=").append(String.valueOf(this.metric));
        sb.append(", aggregation=").append(String.valueOf(this.aggregation));
        sb.append(", hostname=").append(String.valueOf(this.hostname));
        sb.append(", service=").append(String.valueOf(this.service));
        sb.append(", region=").append(String.valueOf(this.region));
        sb.append(", project=").append(String.valueOf(this.project));
        sb.append(", fleet=").append(String.valueOf(this.fleet));
        sb.append(", ad=").append(String.valueOf(this.ad));
        sb.append(", fd=").append(String.valueOf(this.fd));
        sb.append(", granularity=").append(String.valueOf(this.granularity));
        sb.append(", datapoints=").append(String.valueOf(this.datapoints));
        sb.append(", otherExistingTags=").append(String.valueOf(this.otherExistingTags));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Two nulls match under Objects.equals, lists match when they hold equal elements in the same
     * order, and the superclass comparison must hold too; since the class is final, instanceof
     * admits only this exact type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetMetricsQueryResponse)) {
            return false;
        }
        GetMetricsQueryResponse other = (GetMetricsQueryResponse) o;
        return Objects.equals(this.metric, other.metric)
                && Objects.equals(this.aggregation, other.aggregation)
                && Objects.equals(this.hostname, other.hostname)
                && Objects.equals(this.service, other.service)
                && Objects.equals(this.region, other.region)
                && Objects.equals(this.project, other.project)
                && Objects.equals(this.fleet, other.fleet)
                && Objects.equals(this.ad, other.ad)
                && Objects.equals(this.fd, other.fd)
                && Objects.equals(this.granularity, other.granularity)
                && Objects.equals(this.datapoints, other.datapoints)
                && Objects.equals(this.otherExistingTags, other.otherExistingTags)
                && super.equals(other);
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 59 and adding the field hash or
     * 43 for null, with int overflow wrapping silently. With every field null the first step gives
     * 1*59+43 = 102 and the second 102*59+43 = 6061, continuing through all twelve before
     * super.hashCode() is added.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.metric == null ? 43 : this.metric.hashCode());
        result = result * PRIME + (this.aggregation == null ? 43 : this.aggregation.hashCode());
        result = result * PRIME + (this.hostname == null ? 43 : this.hostname.hashCode());
        result = result * PRIME + (this.service == null ? 43 : this.service.hashCode());
        result = result * PRIME + (this.region == null ? 43 : this.region.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.ad == null ? 43 : this.ad.hashCode());
        result = result * PRIME + (this.fd == null ? 43 : this.fd.hashCode());
        result = result * PRIME + (this.granularity == null ? 43 : this.granularity.hashCode());
        result = result * PRIME + (this.datapoints == null ? 43 : this.datapoints.hashCode());
        result = result * PRIME + (this.otherExistingTags == null ? 43 : this.otherExistingTags.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
