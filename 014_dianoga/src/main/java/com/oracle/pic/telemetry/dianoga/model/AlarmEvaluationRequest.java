/*
 * Asks for one alarm, named by id, to be evaluated against a list of timestamped datapoints, with
 * an optional start and end time for the window. Values go in through the nested Builder, which
 * records each property name as its setter is called. build() constructs the request and marks
 * those names, toBuilder() copies back only marked properties, and Jackson deserializes JSON
 * through the same builder. No field is validated here: every one may be null, the list may be
 * empty, and start is not checked against end.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

/**
 * Request to evaluate an alarm against a list of datapoints, optionally limited to an evaluation time window.
 */
@com.fasterxml.jackson.databind.annotation.JsonDeserialize(
        builder = AlarmEvaluationRequest.Builder.class
)
@com.fasterxml.jackson.annotation.JsonFilter("explicitlySetFilter")
public final class AlarmEvaluationRequest extends com.oracle.bmc.http.internal.ExplicitlySetBmcModel {
    /**
     * The builder is reusable and unsynchronized. Each build() reads the current fields, so later
     * setter calls do not affect requests already built.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @com.fasterxml.jackson.annotation.JsonProperty("alarmId")
        private String alarmId;

        @com.fasterxml.jackson.annotation.JsonProperty("datapoints")
        private List<TimestampedDatapoint> datapoints;

        @com.fasterxml.jackson.annotation.JsonProperty("evaluationStartTime")
        private Long evaluationStartTime;

        @com.fasterxml.jackson.annotation.JsonProperty("evaluationEndTime")
        private Long evaluationEndTime;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            this.__explicitlySet__.add("alarmId");
            return this;
        }

        /**
         * Stores the list reference without copying, so the built request shares it with the
         * caller.
         */
        public Builder datapoints(List<TimestampedDatapoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        /**
         * Start and end are plain Long values with no unit conversion here; null leaves that side
         * of the window unset in this object.
         */
        public Builder evaluationStartTime(Long evaluationStartTime) {
            this.evaluationStartTime = evaluationStartTime;
            this.__explicitlySet__.add("evaluationStartTime");
            return this;
        }

        public Builder evaluationEndTime(Long evaluationEndTime) {
            this.evaluationEndTime = evaluationEndTime;
            this.__explicitlySet__.add("evaluationEndTime");
            return this;
        }

        /**
         * Setter calls add names here. A name repeated by a second call is kept once, while the
         * field keeps the last value.
         */
        @com.fasterxml.jackson.annotation.JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        public AlarmEvaluationRequest build() {
            // Constructor arguments are positional: alarmId, datapoints, start, end. Swapping the
            // two Longs would compile and silently invert the window.
            AlarmEvaluationRequest __instance__ =  new AlarmEvaluationRequest(alarmId, datapoints, evaluationStartTime, evaluationEndTime);
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        @com.fasterxml.jackson.annotation.JsonIgnore
        public Builder copy(AlarmEvaluationRequest o) {
            Builder builder = this;
            if (o.wasPropertyExplicitlySet("alarmId")) {
                builder.alarmId(o.getAlarmId());
            }
            if (o.wasPropertyExplicitlySet("datapoints")) {
                builder.datapoints(o.getDatapoints());
            }
            if (o.wasPropertyExplicitlySet("evaluationStartTime")) {
                builder.evaluationStartTime(o.getEvaluationStartTime());
            }
            if (o.wasPropertyExplicitlySet("evaluationEndTime")) {
                builder.evaluationEndTime(o.getEvaluationEndTime());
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

    @com.fasterxml.jackson.annotation.JsonProperty("alarmId")
    private final String alarmId;

    @com.fasterxml.jackson.annotation.JsonProperty("datapoints")
    private final List<TimestampedDatapoint> datapoints;

    @com.fasterxml.jackson.annotation.JsonProperty("evaluationStartTime")
    private final Long evaluationStartTime;

    @com.fasterxml.jackson.annotation.JsonProperty("evaluationEndTime")
    private final Long evaluationEndTime;

    /**
     * The constructor stores the four values and marks none of them, so only instances from
     * build() carry set-property marks.
     */
    @Deprecated
    @ConstructorProperties({"alarmId", "datapoints", "evaluationStartTime", "evaluationEndTime"})
    public AlarmEvaluationRequest(String alarmId, List<TimestampedDatapoint> datapoints, Long evaluationStartTime,
            Long evaluationEndTime) {
        this.alarmId = alarmId;
        this.datapoints = datapoints;
        this.evaluationStartTime = evaluationStartTime;
        this.evaluationEndTime = evaluationEndTime;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public List<TimestampedDatapoint> getDatapoints() {
        return datapoints;
    }

    public Long getEvaluationStartTime() {
        return evaluationStartTime;
    }

    public Long getEvaluationEndTime() {
        return evaluationEndTime;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("AlarmEvaluationRequest(");
        sb.append("super=").append(super.toString());
        sb.append("alarmId=").append(String.valueOf(alarmId));
        sb.append(", datapoints=").append(String.valueOf(datapoints));
        sb.append(", evaluationStartTime=").append(String.valueOf(evaluationStartTime));
        sb.append(", evaluationEndTime=").append(String.valueOf(evaluationEndTime));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmEvaluationRequest)) {
            return false;
        }
        AlarmEvaluationRequest other = (AlarmEvaluationRequest) o;
        // Every field must match through Objects.equals, with the list compared element by element
        // in order, and super.equals must also agree.
        return Objects.equals(alarmId, other.alarmId) && Objects.equals(datapoints, other.datapoints)
                && Objects.equals(evaluationStartTime, other.evaluationStartTime)
                && Objects.equals(evaluationEndTime, other.evaluationEndTime) && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Running hash: multiply by 59, then add the field hash or 43 for null. With all four
        // fields null this reaches 102, 6061, 357642, 21100921, and the method returns 1244954339
        // + super.hashCode().
        result = result * PRIME + (alarmId == null ? 43 : alarmId.hashCode());
        result = result * PRIME + (datapoints == null ? 43 : datapoints.hashCode());
        result = result * PRIME + (evaluationStartTime == null ? 43 : evaluationStartTime.hashCode());
        result = result * PRIME + (evaluationEndTime == null ? 43 : evaluationEndTime.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
