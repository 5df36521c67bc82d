/*
 * Represents one recorded evaluation of an alarm as an immutable model serialized to and from
 * JSON. It carries the alarm id and version, a Status result, a message, raw and timestamped
 * datapoints, the worker name, and two pairs of timestamps for the evaluated window and for the
 * run itself. The nested Status enum converts between Java constants and their upper-case wire
 * strings, and maps any string it does not recognize to UnknownEnumValue instead of failing.
 * Instances are made through Builder, which records each property it is given a value for. build()
 * transfers those names to the model, and toBuilder()/copy() carry them back, so unset and
 * explicitly-null properties stay distinct.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson builds instances through Builder, whose no-prefix methods match the JSON property names.
 * The named filter must be provided by the ObjectMapper at serialization time.
 */
@JsonDeserialize(builder = AlarmHistory.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class AlarmHistory extends ExplicitlySetBmcModel {
    @JsonProperty("id")
    private final String id;

    @JsonProperty("alarmId")
    private final String alarmId;

    @JsonProperty("alarmVersion")
    private final Long alarmVersion;

    @JsonProperty("status")
    private final Status status;

    @JsonProperty("message")
    private final String message;

    @JsonProperty("datapoints")
    private final List<Double> datapoints;

    @JsonProperty("timestampedDatapoints")
    private final List<TimestampedDatapoint> timestampedDatapoints;

    @JsonProperty("alarmingWorker")
    private final String alarmingWorker;

    @JsonProperty("evaluationStart")
    private final Date evaluationStart;

    @JsonProperty("evaluationEnd")
    private final Date evaluationEnd;

    @JsonProperty("evaluationExecutionStart")
    private final Date evaluationExecutionStart;

    @JsonProperty("evaluationExecutionEnd")
    private final Date evaluationExecutionEnd;

    /**
     * Arguments are stored as given, and both lists are kept by reference, so later changes to a
     * passed list show through the getters. This constructor marks no property as explicitly set,
     * and only Builder.build() does that.
     */
    @Deprecated
    @ConstructorProperties({
        "id",
        "alarmId",
        "alarmVersion",
        "status",
        "message",
        "datapoints",
        "timestampedDatapoints",
        "alarmingWorker",
        "evaluationStart",
        "evaluationEnd",
        "evaluationExecutionStart",
        "evaluationExecutionEnd"
    })
    public AlarmHistory(
            String id,
            String alarmId,
            Long alarmVersion,
            Status status,
            String message,
            List<Double> datapoints,
            List<TimestampedDatapoint> timestampedDatapoints,
            String alarmingWorker,
            Date evaluationStart,
            Date evaluationEnd,
            Date evaluationExecutionStart,
            Date evaluationExecutionEnd) {
        this.id = id;
        this.alarmId = alarmId;
        this.alarmVersion = alarmVersion;
        this.status = status;
        this.message = message;
        this.datapoints = datapoints;
        this.timestampedDatapoints = timestampedDatapoints;
        this.alarmingWorker = alarmingWorker;
        this.evaluationStart = evaluationStart;
        this.evaluationEnd = evaluationEnd;
        this.evaluationExecutionStart = evaluationExecutionStart;
        this.evaluationExecutionEnd = evaluationExecutionEnd;
    }

    public enum Status {
        Ok("OK"),
        Alarm("ALARM"),
        Error("ERROR"),
        InProgress("IN_PROGRESS"),

        /**
         * This value is used if a service returns a value for this enum that is not recognized by
         * this version of the SDK.
         */
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(Status.class);
        private final String value;
        /**
         * Lookup from wire string to constant. It has to be declared above the static block that
         * fills it, because static initializers run in source order.
         */
        private static Map<String, Status> map = new HashMap<>();

        static {
            // UnknownEnumValue is left out because its value is null. A null key therefore never
            // matches and falls through to the unknown case in create().
            for (Status v : Status.values()) {
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        private Status(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Jackson calls this method for each incoming status string. Matching is exact and
         * case-sensitive: "ALARM" yields Alarm, while "alarm", null or any new value yields
         * UnknownEnumValue and logs a warning rather than throwing.
         */
        @JsonCreator
        public static Status create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            // Deserialization keeps going on unrecognized values. Callers that need a real status
            // must check for UnknownEnumValue themselves.
            LOG.warn("Received unknown value '{}' for enum 'Status', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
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
        // Seeds a new builder with only the explicitly set properties of this instance, so a
        // changed copy keeps the same explicit-set marks for fields left untouched.
        return new Builder().copy(this);
    }

    public String getId() {
        return id;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public Long getAlarmVersion() {
        return alarmVersion;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same list instance the model was built with, and may be null when the property
     * was never set.
     */
    public List<Double> getDatapoints() {
        return datapoints;
    }

    public List<TimestampedDatapoint> getTimestampedDatapoints() {
        return timestampedDatapoints;
    }

    public String getAlarmingWorker() {
        return alarmingWorker;
    }

    public Date getEvaluationStart() {
        return evaluationStart;
    }

    public Date getEvaluationEnd() {
        return evaluationEnd;
    }

    public Date getEvaluationExecutionStart() {
        return evaluationExecutionStart;
    }

    public Date getEvaluationExecutionEnd() {
        return evaluationExecutionEnd;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("AlarmHistory(");
        sb.append("super=").append(super.toString());
        sb.append("id=").append(String.valueOf(id));
        sb.append(", alarmId=").append(String.valueOf(alarmId));
        sb.append(", alarmVersion=").append(String.valueOf(alarmVersion));
        sb.append(", status=").append(String.valueOf(status));
        sb.append(", message=").append(String.valueOf(message));
        sb.append(", datapoints=").append(String.valueOf(datapoints));
        sb.append(", timestampedDatapoints=").append(String.valueOf(timestampedDatapoints));
        sb.append(", alarmingWorker=").append(String.valueOf(alarmingWorker));
        sb.append(", evaluationStart=").append(String.valueOf(evaluationStart));
        sb.append(", evaluationEnd=").append(String.valueOf(evaluationEnd));
        sb.append(", evaluationExecutionStart=").append(String.valueOf(evaluationExecutionStart));
        sb.append(", evaluationExecutionEnd=").append(String.valueOf(evaluationExecutionEnd));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmHistory)) {
            return false;
        }
        AlarmHistory other = (AlarmHistory) o;
        // Every field is compared with null-safe equality, Date and List fields through their own
        // equals. The superclass comparison must also hold for the result to be true.
        return Objects.equals(id, other.id)
                && Objects.equals(alarmId, other.alarmId)
                && Objects.equals(alarmVersion, other.alarmVersion)
                && Objects.equals(status, other.status)
                && Objects.equals(message, other.message)
                && Objects.equals(datapoints, other.datapoints)
                && Objects.equals(timestampedDatapoints, other.timestampedDatapoints)
                && Objects.equals(alarmingWorker, other.alarmingWorker)
                && Objects.equals(evaluationStart, other.evaluationStart)
                && Objects.equals(evaluationEnd, other.evaluationEnd)
                && Objects.equals(evaluationExecutionStart, other.evaluationExecutionStart)
                && Objects.equals(evaluationExecutionEnd, other.evaluationExecutionEnd)
                && super.equals(other);
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // Each field adds its hash, or 43 when null, after the running total is multiplied by 59.
        // With only id set and hashing to 7, the first step gives 1*59+7=66 and the next gives
        // 66*59+43=3937 for a null alarmId. The chain continues through all twelve fields and then
        // the superclass hash.
        result = result * 59 + (id == null ? 43 : id.hashCode());
        result = result * 59 + (alarmId == null ? 43 : alarmId.hashCode());
        result = result * 59 + (alarmVersion == null ? 43 : alarmVersion.hashCode());
        result = result * 59 + (status == null ? 43 : status.hashCode());
        result = result * 59 + (message == null ? 43 : message.hashCode());
        result = result * 59 + (datapoints == null ? 43 : datapoints.hashCode());
        result = result * 59 + (timestampedDatapoints == null ? 43 : timestampedDatapoints.hashCode());
        result = result * 59 + (alarmingWorker == null ? 43 : alarmingWorker.hashCode());
        result = result * 59 + (evaluationStart == null ? 43 : evaluationStart.hashCode());
        result = result * 59 + (evaluationEnd == null ? 43 : evaluationEnd.hashCode());
        result = result * 59 + (evaluationExecutionStart == null ? 43 : evaluationExecutionStart.hashCode());
        result = result * 59 + (evaluationExecutionEnd == null ? 43 : evaluationExecutionEnd.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }

    /** Builder of {@link AlarmHistory}. */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("id")
        private String id;

        @JsonProperty("alarmId")
        private String alarmId;

        @JsonProperty("alarmVersion")
        private Long alarmVersion;

        @JsonProperty("status")
        private Status status;

        @JsonProperty("message")
        private String message;

        @JsonProperty("datapoints")
        private List<Double> datapoints;

        @JsonProperty("timestampedDatapoints")
        private List<TimestampedDatapoint> timestampedDatapoints;

        @JsonProperty("alarmingWorker")
        private String alarmingWorker;

        @JsonProperty("evaluationStart")
        private Date evaluationStart;

        @JsonProperty("evaluationEnd")
        private Date evaluationEnd;

        @JsonProperty("evaluationExecutionStart")
        private Date evaluationExecutionStart;

        @JsonProperty("evaluationExecutionEnd")
        private Date evaluationExecutionEnd;

        /**
         * Collects the name of every property whose Builder method was called, nulls included.
         * build() copies these names onto the model as its explicit-set marks.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Each setter stores the value and records the property name, so calling id(null) still
         * counts as explicitly setting id. Every method returns this so calls can be chained.
         */
        public Builder id(String id) {
            this.id = id;
            this.__explicitlySet__.add("id");
            return this;
        }

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            this.__explicitlySet__.add("alarmId");
            return this;
        }

        public Builder alarmVersion(Long alarmVersion) {
            this.alarmVersion = alarmVersion;
            this.__explicitlySet__.add("alarmVersion");
            return this;
        }

        public Builder status(Status status) {
            this.status = status;
            this.__explicitlySet__.add("status");
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            this.__explicitlySet__.add("message");
            return this;
        }

        public Builder datapoints(List<Double> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        public Builder timestampedDatapoints(List<TimestampedDatapoint> timestampedDatapoints) {
            this.timestampedDatapoints = timestampedDatapoints;
            this.__explicitlySet__.add("timestampedDatapoints");
            return this;
        }

        public Builder alarmingWorker(String alarmingWorker) {
            this.alarmingWorker = alarmingWorker;
            this.__explicitlySet__.add("alarmingWorker");
            return this;
        }

        public Builder evaluationStart(Date evaluationStart) {
            this.evaluationStart = evaluationStart;
            this.__explicitlySet__.add("evaluationStart");
            return this;
        }

        public Builder evaluationEnd(Date evaluationEnd) {
            this.evaluationEnd = evaluationEnd;
            this.__explicitlySet__.add("evaluationEnd");
            return this;
        }

        public Builder evaluationExecutionStart(Date evaluationExecutionStart) {
            this.evaluationExecutionStart = evaluationExecutionStart;
            this.__explicitlySet__.add("evaluationExecutionStart");
            return this;
        }

        public Builder evaluationExecutionEnd(Date evaluationExecutionEnd) {
            this.evaluationExecutionEnd = evaluationExecutionEnd;
            this.__explicitlySet__.add("evaluationExecutionEnd");
            return this;
        }

        /**
         * Builds from the current field values, so unset properties are null in the model. The
         * same builder can be built again and yields a separate instance with the same values.
         */
        public AlarmHistory build() {
            AlarmHistory model =
                    new AlarmHistory(
                            id,
                            alarmId,
                            alarmVersion,
                            status,
                            message,
                            datapoints,
                            timestampedDatapoints,
                            alarmingWorker,
                            evaluationStart,
                            evaluationEnd,
                            evaluationExecutionStart,
                            evaluationExecutionEnd);
            // Marks are applied after construction because the constructor sets none. Without this
            // loop, copy() on the result would see no properties and toBuilder() would give an
            // empty builder.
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
        public Builder copy(AlarmHistory o) {
            // Every property is copied only if the source marked it. Going through the setters
            // re-records each name here, so a later build() restores the same marks.
            if (o.wasPropertyExplicitlySet("id")) this.id(o.getId());
            if (o.wasPropertyExplicitlySet("alarmId")) this.alarmId(o.getAlarmId());
            if (o.wasPropertyExplicitlySet("alarmVersion")) this.alarmVersion(o.getAlarmVersion());
            if (o.wasPropertyExplicitlySet("status")) this.status(o.getStatus());
            if (o.wasPropertyExplicitlySet("message")) this.message(o.getMessage());
            if (o.wasPropertyExplicitlySet("datapoints")) this.datapoints(o.getDatapoints());
            if (o.wasPropertyExplicitlySet("timestampedDatapoints"))
                this.timestampedDatapoints(o.getTimestampedDatapoints());
            if (o.wasPropertyExplicitlySet("alarmingWorker")) this.alarmingWorker(o.getAlarmingWorker());
            if (o.wasPropertyExplicitlySet("evaluationStart"))
                this.evaluationStart(o.getEvaluationStart());
            if (o.wasPropertyExplicitlySet("evaluationEnd")) this.evaluationEnd(o.getEvaluationEnd());
            if (o.wasPropertyExplicitlySet("evaluationExecutionStart"))
                this.evaluationExecutionStart(o.getEvaluationExecutionStart());
            if (o.wasPropertyExplicitlySet("evaluationExecutionEnd"))
                this.evaluationExecutionEnd(o.getEvaluationExecutionEnd());
            return this;
        }

        /**
         * Jackson needs this no-argument constructor to create the builder before it calls the
         * property methods.
         */
        public Builder() {}
    }
}
