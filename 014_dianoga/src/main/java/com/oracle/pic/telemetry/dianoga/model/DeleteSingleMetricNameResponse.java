/*
 * Carries a list of MetricName values as the result of deleting one metric name, with Jackson
 * deserializing through the nested Builder. The builder setter stores the list and records
 * "metricnames" as set. build() hands the list to the constructor and marks that name on the
 * result, and copy() and toBuilder() later check that mark. equals and hashCode combine the list
 * with the superclass result.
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
import java.util.Objects;
import java.util.Set;

/**
 * The metric names returned for a single metric name deletion.
 */
@JsonDeserialize(
        builder = DeleteSingleMetricNameResponse.Builder.class
)
@JsonFilter(value = "explicitlySetFilter")

public final class DeleteSingleMetricNameResponse extends ExplicitlySetBmcModel {
    /**
     * Null when never set. The instance keeps the list reference it was given, and the getter
     * returns that same reference, so later changes to the caller's list show through it.
     */
    @JsonProperty("metricnames")
    private final List<MetricName> metricnames;

    @Deprecated
        @java.beans.ConstructorProperties(value = { "metricnames" })
    public DeleteSingleMetricNameResponse(List<MetricName> metricnames) {

        this.metricnames = metricnames;

    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("metricnames")
        private List<MetricName> metricnames;

        /**
         * Records the name for a null or empty list as well, so an empty result still counts as
         * explicitly set.
         */
        public Builder metricnames(List<MetricName> metricnames) {
            this.metricnames = metricnames;
            this.__explicitlySet__.add("metricnames");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public DeleteSingleMetricNameResponse build() {
            DeleteSingleMetricNameResponse model =
                new DeleteSingleMetricNameResponse(
                    this.metricnames);
            // At most one name is marked here, since the set only ever receives "metricnames".
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Leaves this builder's list null and unmarked when the source never marked it; otherwise
         * the same list reference is passed on.
         */
        @JsonIgnore
        public DeleteSingleMetricNameResponse.Builder copy(DeleteSingleMetricNameResponse model) {
            if (model.wasPropertyExplicitlySet("metricnames")) {
                this.metricnames(model.getMetricnames());
            };
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static DeleteSingleMetricNameResponse.Builder builder() {
        return new DeleteSingleMetricNameResponse.Builder();
    }

    public DeleteSingleMetricNameResponse.Builder toBuilder() {
        return new DeleteSingleMetricNameResponse.Builder().copy(this);
    }

    public List<MetricName> getMetricnames() {
        return metricnames;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("DeleteSingleMetricNameResponse(");
        sb.append("super=").append(super.toString());
        sb.append("metricnames=").append(String.valueOf(this.metricnames));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeleteSingleMetricNameResponse)) {
            return false;
        }
        DeleteSingleMetricNameResponse other = (DeleteSingleMetricNameResponse) o;
        // List equality compares elements pairwise in order, so the same MetricName values in
        // another order make two responses unequal.
        return Objects.equals(this.metricnames, other.metricnames)
                && super.equals(other);
    }

    /**
     * With a null list the result is (1*59+43)*59 + super.hashCode(), that is 6018 plus the
     * superclass hash. A non-null list contributes its element-based List hash in place of 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.metricnames == null ? 43 : this.metricnames.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
