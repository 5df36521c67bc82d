/*
 * Describes one metric that failed: a message about the failure and the MetricDataDetails that
 * were being ingested. The record is immutable once built. The nested Builder collects both values
 * and records which ones were passed through a setter, and build() copies those marks onto the
 * record, so later toBuilder() calls replay exactly those properties. equals and hashCode combine
 * message, metricData and the base class result.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Failed details for a particular metric.
 */
@JsonDeserialize(builder = FailedMetricRecord.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class FailedMetricRecord extends ExplicitlySetBmcModel {

    /**
     * details regarding the failure
     */
    @JsonProperty("message")
    private final String message;

    /**
     * details of the metric being ingested
     */
    @JsonProperty("metricData")
    private final MetricDataDetails metricData;

    /**
     * Stores both values without marking them. wasPropertyExplicitlySet stays false for each, and
     * copy() on this instance carries nothing over.
     */
    @Deprecated
    @ConstructorProperties({"message", "metricData"})
    public FailedMetricRecord(String message, MetricDataDetails metricData) {
        super();
        this.message = message;
        // metricData is kept by reference, so the getter returns the same object the caller
        // passed.
        this.metricData = metricData;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("message")
        private String message;
        @JsonProperty("metricData")
        private MetricDataDetails metricData;

        public Builder message(String message) {
            this.message = message;
            // The name is recorded without a null check, so a message explicitly set to null
            // survives a toBuilder() round trip.
            this.__explicitlySet__.add("message");
            return this;
        }

        public Builder metricData(MetricDataDetails metricData) {
            this.metricData = metricData;
            this.__explicitlySet__.add("metricData");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public FailedMetricRecord build() {
            FailedMetricRecord model =
            new FailedMetricRecord(message, metricData);
            // Every name recorded by the setters becomes a mark on the new record. A Builder with
            // no setter calls yields a record with both fields null and nothing marked.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
}
            return model;
        }

        @JsonIgnore
        public Builder copy(FailedMetricRecord model) {
            // Each property is copied only when marked, and through its setter, so the mark
            // carries over too.
            if (model.wasPropertyExplicitlySet("message")) {
                this.message(model.getMessage());
            }
            if (model.wasPropertyExplicitlySet("metricData")) {
                this.metricData(model.getMetricData());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getMessage() {
        return this.message;
    }

    public MetricDataDetails getMetricData() {
        return this.metricData;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the output
     * @return A string representation of the object
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("FailedMetricRecord(");
        sb.append("super=").append(super.toString());
        sb.append("message=").append(String.valueOf(this.message));
        sb.append(", metricData=").append(String.valueOf(this.metricData));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so instanceof is a complete type check; null returns false here.
        if (!(o instanceof FailedMetricRecord)) {
            return false;
        }
        FailedMetricRecord other = (FailedMetricRecord) o;
        return Objects.equals(this.message, other.message)
            && Objects.equals(this.metricData, other.metricData)
            && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With both fields null this gives 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061, then 6061
        // * 59 plus the base hash.
        result = result * PRIME + (this.message == null ? 43 : this.message.hashCode());
        result = result * PRIME + (this.metricData == null ? 43 : this.metricData.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }

}
