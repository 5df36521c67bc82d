/*
 * Immutable response carrying a success count, a failed count and a message, built through
 * Builder. Each builder setter records the property name; build() hands the three values to the
 * deprecated constructor and then marks those names on the model via ExplicitlySetBmcModel, while
 * toBuilder() copies back only the marked ones. In JSON the counts appear as success_count and
 * failed_count, whereas the explicit-set record and @ConstructorProperties use the Java names
 * successCount and failedCount.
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
import java.util.Objects;
import java.util.Set;

/**
 *
 * Sample model for the Agent Response
 */

@JsonDeserialize(builder = MetricAggregationResponse.Builder.class)
@JsonFilter("explicitlySetFilter")
@Data
@AllArgsConstructor(access = AccessLevel.PUBLIC, onConstructor = @__({@Deprecated, @ConstructorProperties({"successCount", "failedCount", "message"})}))
public final class MetricAggregationResponse extends ExplicitlySetBmcModel{


    // Counts are boxed Integers, so an unset count stays null rather than 0, and getters and
    // toString report it as null.
    @JsonProperty("success_count")
    private final Integer successCount;

    @JsonProperty("failed_count")
    private final Integer failedCount;

    @JsonProperty("message")
    private final String message;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        @JsonProperty("success_count")
        private Integer successCount;

        @JsonProperty("failed_count")
        private Integer failedCount;

        @JsonProperty("message")
        private String message;

        /**
         * Setters store the value, record the camelCase name rather than the JSON name, and return
         * this; a null value is recorded as explicitly set too.
         */
        public MetricAggregationResponse.Builder successCount(Integer successCount) {
            this.successCount = successCount;
            this.__explicitlySet__.add("successCount");
            return this;
        }

        public MetricAggregationResponse.Builder failedCount(Integer failedCount) {
            this.failedCount = failedCount;
            this.__explicitlySet__.add("failedCount");
            return this;
        }

        public MetricAggregationResponse.Builder message(String message) {
            this.message = message;
            this.__explicitlySet__.add("message");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public MetricAggregationResponse build() {
            MetricAggregationResponse model =
                    new MetricAggregationResponse(this.successCount, this.failedCount, this.message);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Copies a property only when the source reports it explicitly set, so a source built with
         * message alone gives a builder whose counts stay null and unrecorded.
         */
        @JsonIgnore
        public MetricAggregationResponse.Builder copy(MetricAggregationResponse model) {
            if (model.wasPropertyExplicitlySet("successCount")) {
                this.successCount(model.getSuccessCount());
            }

            if (model.wasPropertyExplicitlySet("failedCount")) {
                this.failedCount(model.getFailedCount());
            }

            if (model.wasPropertyExplicitlySet("message")) {
                this.message(model.getMessage());
            }

            return this;
        }
    }

    public static MetricAggregationResponse.Builder builder() {
        return new MetricAggregationResponse.Builder();
    }

    public MetricAggregationResponse.Builder toBuilder() {
        return new MetricAggregationResponse.Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("MetricAggregationResponse(");
        sb.append("super=").append(super.toString());
        sb.append("successCount=").append(String.valueOf(this.successCount));
        sb.append(", failedCount=").append(String.valueOf(this.failedCount));
        sb.append(", message=").append(String.valueOf(this.message));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MetricAggregationResponse)) {
            return false;
        } else {
            MetricAggregationResponse other = (MetricAggregationResponse) o;
            // Integer fields compare by value through Objects.equals, so two separately boxed
            // counts of 500 are equal even where == would not be.
            return Objects.equals(this.successCount, other.successCount) && Objects.equals(this.failedCount, other.failedCount) && Objects.equals(this.message, other.message) && super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // With all three fields null, result goes 1 → 102 → 6061 → 357642 before the base hash is
        // mixed in with one more multiply by 59.
        result = result * 59 + (this.successCount == null ? 43 : this.successCount.hashCode());
        result = result * 59 + (this.failedCount == null ? 43 : this.failedCount.hashCode());
        result = result * 59 + (this.message == null ? 43 : this.message.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }
}
