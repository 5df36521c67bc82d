/*
 * Represents one metric with a string-to-string tag map and a list of AggregatedDataPoint values,
 * deserialized by Jackson through the nested Builder. Each builder setter stores its value and
 * records the property name. build() constructs the instance and marks those names on it, and
 * copy() and toBuilder() carry over only marked properties. equals and hashCode use all three
 * fields and the superclass result, with map equality ignoring entry order and list equality
 * respecting element order.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A metric with its tags and aggregated data points.
 */
@JsonDeserialize(
        builder = GetAggregatedMetricsQueryResponse.Builder.class
)
@JsonFilter(value = "explicitlySetFilter")

public final class GetAggregatedMetricsQueryResponse extends ExplicitlySetBmcModel {
    @JsonProperty("metric")
    private final String metric;

    /**
     * Maps tag name to tag value. The instance keeps the map reference passed in, so changes to
     * the caller's map show through getTags().
     */
    @JsonProperty("tags")
    private final Map<String, String> tags;

    /**
     * Null when never set; the order of points matters for equals and hashCode.
     */
    @JsonProperty("datapoints")
    private final List<AggregatedDataPoint> datapoints;

    @Deprecated
        @java.beans.ConstructorProperties(value = { "metric", "tags", "datapoints" })
    public GetAggregatedMetricsQueryResponse(String metric, Map<String, String> tags, List<AggregatedDataPoint> datapoints) {

        this.metric = metric;

        this.tags = tags;

        this.datapoints = datapoints;

    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("metric")
        private String metric;

        public Builder metric(String metric) {
            this.metric = metric;
            this.__explicitlySet__.add("metric");
            return this;
        }

        @JsonProperty("tags")
        private Map<String, String> tags;

        /**
         * Stores the map reference and records "tags" even for null or an empty map, so an empty
         * map still counts as explicitly set.
         */
        public Builder tags(Map<String, String> tags) {
            this.tags = tags;
            this.__explicitlySet__.add("tags");
            return this;
        }

        @JsonProperty("datapoints")
        private List<AggregatedDataPoint> datapoints;

        public Builder datapoints(List<AggregatedDataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * The instance must exist before the recorded names can be marked on it, so construction
         * comes first.
         */
        public GetAggregatedMetricsQueryResponse build() {
            GetAggregatedMetricsQueryResponse model =
                new GetAggregatedMetricsQueryResponse(
                    this.metric,
                    this.tags,
                    this.datapoints);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Only marked properties come across. A source that set just metric and datapoints gives a
         * builder whose tags stay null and unmarked.
         */
        @JsonIgnore
        public GetAggregatedMetricsQueryResponse.Builder copy(GetAggregatedMetricsQueryResponse model) {
            if (model.wasPropertyExplicitlySet("metric")) {
                this.metric(model.getMetric());
            };
            if (model.wasPropertyExplicitlySet("tags")) {
                this.tags(model.getTags());
            };
            if (model.wasPropertyExplicitlySet("datapoints")) {
                this.datapoints(model.getDatapoints());
            };
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static GetAggregatedMetricsQueryResponse.Builder builder() {
        return new GetAggregatedMetricsQueryResponse.Builder();
    }

    public GetAggregatedMetricsQueryResponse.Builder toBuilder() {
        return new GetAggregatedMetricsQueryResponse.Builder().copy(this);
    }

    public String getMetric() {
        return metric;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public List<AggregatedDataPoint> getDatapoints() {
        return datapoints;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * Prints the tag map in the map's own text form, and String.valueOf turns a null map or list
     * into "null".
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("GetAggregatedMetricsQueryResponse(");
        sb.append("super=").append(super.toString());
        sb.append("metric=").append(String.valueOf(this.metric));
        sb.append(", tags=").append(String.valueOf(this.tags));
        sb.append(", datapoints=").append(String.valueOf(this.datapoints));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetAggregatedMetricsQueryResponse)) {
            return false;
        }
        GetAggregatedMetricsQueryResponse other = (GetAggregatedMetricsQueryResponse) o;
        // Map.equals compares entries regardless of order, while List.equals compares points
        // pairwise in order; the superclass check runs only after all three fields match.
        return Objects.equals(this.metric, other.metric)
                && Objects.equals(this.tags, other.tags)
                && Objects.equals(this.datapoints, other.datapoints)
                && super.equals(other);
    }

    /**
     * Map.hashCode sums its entries' hashes, so tag order has no effect, while the list hash
     * depends on point order. With all three fields null: 102, then 6061, then 357642, and
     * 357642*59 = 21100878 plus super.hashCode().
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.metric == null ? 43 : this.metric.hashCode());
        result = result * PRIME + (this.tags == null ? 43 : this.tags.hashCode());
        result = result * PRIME + (this.datapoints == null ? 43 : this.datapoints.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
