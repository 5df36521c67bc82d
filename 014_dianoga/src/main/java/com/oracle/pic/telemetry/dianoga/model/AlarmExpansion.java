/*
 * Holds three optional values about how an alarm expands, namely whether a metric definition uses
 * a wildcard, how many metric streams it expands to, and a free-text comment, as an immutable
 * model that can be read from and written to JSON. Instances are made through the nested Builder,
 * which records every property it is given a value for. build() passes those names on to the
 * model, and toBuilder()/copy() read them back. A property set to null therefore stays distinct
 * from one never set across build, copy and rebuild.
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
import java.util.Objects;
import java.util.Set;

/**
 * Jackson deserializes through Builder rather than the constructor. The filter id names the filter
 * the ObjectMapper must supply when writing this model.
 */
@JsonDeserialize(builder = AlarmExpansion.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class AlarmExpansion extends ExplicitlySetBmcModel {
    @JsonProperty("hasWildcardMetricDefinition")
    private final Boolean hasWildcardMetricDefinition;

    @JsonProperty("expandedMetricStreamCount")
    private final Integer expandedMetricStreamCount;

    @JsonProperty("comment")
    private final String comment;

    /**
     * build() calls this constructor despite the deprecation. The constructor marks no property as
     * explicitly set, so an instance made directly reports none of them to copy().
     */
    @Deprecated
    @ConstructorProperties({"hasWildcardMetricDefinition", "expandedMetricStreamCount", "comment"})
    public AlarmExpansion(
            Boolean hasWildcardMetricDefinition, Integer expandedMetricStreamCount, String comment) {
        this.hasWildcardMetricDefinition = hasWildcardMetricDefinition;
        this.expandedMetricStreamCount = expandedMetricStreamCount;
        this.comment = comment;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder for this instance.
     *
     * @return {@link Builder}
     */
    public Builder toBuilder() {
        // The new builder holds only the properties that were explicitly set on this instance, so
        // toBuilder().build() keeps both the values and their explicit-set marks.
        return new Builder().copy(this);
    }

    public Boolean getHasWildcardMetricDefinition() {
        return hasWildcardMetricDefinition;
    }

    public Integer getExpandedMetricStreamCount() {
        return expandedMetricStreamCount;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("AlarmExpansion(");
        sb.append("super=").append(super.toString());
        sb.append("hasWildcardMetricDefinition=").append(String.valueOf(hasWildcardMetricDefinition));
        sb.append(", expandedMetricStreamCount=").append(String.valueOf(expandedMetricStreamCount));
        sb.append(", comment=").append(String.valueOf(comment));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmExpansion)) {
            return false;
        }
        AlarmExpansion other = (AlarmExpansion) o;
        // Null fields compare equal to null. The superclass comparison is checked last and must
        // also hold.
        return Objects.equals(hasWildcardMetricDefinition, other.hasWildcardMetricDefinition)
                && Objects.equals(expandedMetricStreamCount, other.expandedMetricStreamCount)
                && Objects.equals(comment, other.comment)
                && super.equals(other);
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // Each null field contributes 43 instead of a hash. With all three fields null, the result
        // goes 1*59+43=102, then 102*59+43=6061, then 6061*59+43=357642, and finally 357642*59
        // plus the superclass hash.
        result = result * 59 + (hasWildcardMetricDefinition == null ? 43 : hasWildcardMetricDefinition.hashCode());
        result = result * 59 + (expandedMetricStreamCount == null ? 43 : expandedMetricStreamCount.hashCode());
        result = result * 59 + (comment == null ? 43 : comment.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }

    /** Builder of {@link AlarmExpansion}. */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("hasWildcardMetricDefinition")
        private Boolean hasWildcardMetricDefinition;

        @JsonProperty("expandedMetricStreamCount")
        private Integer expandedMetricStreamCount;

        @JsonProperty("comment")
        private String comment;

        /**
         * Names of properties whose Builder method was called, including calls with null. build()
         * reads this set to mark properties on the model.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public Builder hasWildcardMetricDefinition(Boolean hasWildcardMetricDefinition) {
            this.hasWildcardMetricDefinition = hasWildcardMetricDefinition;
            // The name is recorded even when the argument is null, so an explicit null is treated
            // as set.
            this.__explicitlySet__.add("hasWildcardMetricDefinition");
            return this;
        }

        public Builder expandedMetricStreamCount(Integer expandedMetricStreamCount) {
            this.expandedMetricStreamCount = expandedMetricStreamCount;
            this.__explicitlySet__.add("expandedMetricStreamCount");
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            this.__explicitlySet__.add("comment");
            return this;
        }

        public AlarmExpansion build() {
            AlarmExpansion model =
                    new AlarmExpansion(hasWildcardMetricDefinition, expandedMetricStreamCount, comment);
            // Marking has to happen after construction, because the constructor itself marks
            // nothing.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Copies the explicitly set properties of the given model into this builder.
         *
         * @param o
         * @return
         */
        @JsonIgnore
        public Builder copy(AlarmExpansion o) {
            // Properties the source never set are skipped, so they stay unset in this builder
            // rather than becoming explicit nulls.
            if (o.wasPropertyExplicitlySet("hasWildcardMetricDefinition"))
                this.hasWildcardMetricDefinition(o.getHasWildcardMetricDefinition());
            if (o.wasPropertyExplicitlySet("expandedMetricStreamCount"))
                this.expandedMetricStreamCount(o.getExpandedMetricStreamCount());
            if (o.wasPropertyExplicitlySet("comment")) this.comment(o.getComment());
            return this;
        }

        public Builder() {}
    }
}
