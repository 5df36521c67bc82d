/*
 * Wraps the list of alarm history entries an evaluation produced, built through the nested Builder
 * that records which property was set. build() constructs the result and marks the recorded name,
 * and toBuilder() copies it back only if marked. The list is stored and returned by reference,
 * with no copy or null check.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

/**
 * Contains alarm evaluation result
 */
@com.fasterxml.jackson.databind.annotation.JsonDeserialize(
        builder = AlarmEvaluationResult.Builder.class
)
@com.fasterxml.jackson.annotation.JsonFilter("explicitlySetFilter")
public final class AlarmEvaluationResult extends com.oracle.bmc.http.internal.ExplicitlySetBmcModel {
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @com.fasterxml.jackson.annotation.JsonProperty("result")
        private List<AlarmHistory> result;

        /**
         * Marks result as set even for null or an empty list, so those stay distinguishable from
         * never calling this method.
         */
        public Builder result(List<AlarmHistory> result) {
            this.result = result;
            this.__explicitlySet__.add("result");
            return this;
        }

        @com.fasterxml.jackson.annotation.JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        public AlarmEvaluationResult build() {
            AlarmEvaluationResult __instance__ =  new AlarmEvaluationResult(result);
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        @com.fasterxml.jackson.annotation.JsonIgnore
        public Builder copy(AlarmEvaluationResult o) {
            Builder builder = this;
            if (o.wasPropertyExplicitlySet("result")) {
                builder.result(o.getResult());
            }
            return builder;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new builder initialized with the explicitly set properties of this model.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    @com.fasterxml.jackson.annotation.JsonProperty("result")
    private final List<AlarmHistory> result;

    @Deprecated
    @ConstructorProperties("result")
    public AlarmEvaluationResult(List<AlarmHistory> result) {
        this.result = result;
    }

    public List<AlarmHistory> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("AlarmEvaluationResult(");
        sb.append("super=").append(super.toString());
        sb.append("result=").append(String.valueOf(result));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmEvaluationResult)) {
            return false;
        }
        AlarmEvaluationResult other = (AlarmEvaluationResult) o;
        // Lists compare element by element in order via Objects.equals, so two results with the
        // same entries in different orders are not equal.
        return Objects.equals(result, other.result) && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The local int named result shadows the field, so the field must be read as this.result.
        // With a null list the sum is (1*59+43)*59 + super.hashCode() = 6018 + super.hashCode().
        result = result * PRIME + (this.result == null ? 43 : this.result.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
