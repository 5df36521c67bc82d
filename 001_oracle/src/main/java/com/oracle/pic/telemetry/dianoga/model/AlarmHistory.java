/*
 * Immutable record of one alarm evaluation: the alarm and version evaluated, the resulting status
 * and message, the datapoints seen, the worker that ran it, and two start/end time pairs. Lombok
 * supplies the getters and builder, and Jackson deserializes through the builder and serializes
 * through the getters. Status is written as its uppercase string and parsed back through a lookup
 * map filled once when the enum class initializes.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AlarmHistory.Builder.class)
public class AlarmHistory {
    @JsonProperty("id")
    @Valid
    @NotNull
    String id;

    @JsonProperty("alarmId")
    @Valid
    @NotNull
    String alarmId;

    @JsonProperty("alarmVersion")
    @Valid
    Long alarmVersion; // May be null

    @JsonProperty("status")
    @Valid
    @NotNull
    Status status;

    @JsonProperty("message")
    @Valid
    @NotNull
    String message;

    @JsonProperty("datapoints")
    @Valid
    List<Double> datapoints;

    @JsonProperty("timestampedDatapoints")
    @Valid
    List<TimestampedDatapoint> timestampedDatapoints; // May be null

    @JsonProperty("alarmingWorker")
    @Valid
    @NotNull
    String alarmingWorker;

    @JsonProperty("evaluationStart")
    @Valid
    @NotNull
    Date evaluationStart;

    @JsonProperty("evaluationEnd")
    @Valid
    @NotNull
    Date evaluationEnd;

    @JsonProperty("evaluationExecutionStart")
    @Valid
    @NotNull
    Date evaluationExecutionStart;

    @JsonProperty("evaluationExecutionEnd")
    @Valid
    @NotNull
    Date evaluationExecutionEnd;

    @ConstructorProperties({"id", "alarmId", "alarmVersion", "status", "message", "datapoints", "timestampedDatapoints",
            "alarmingWorker", "evaluationStart", "evaluationEnd", "evaluationExecutionStart", "evaluationExecutionEnd"})
    public AlarmHistory(String id, String alarmId, Long alarmVersion, Status status, String message,
            List<Double> datapoints, List<TimestampedDatapoint> timestampedDatapoints, String alarmingWorker,
            Date evaluationStart, Date evaluationEnd, Date evaluationExecutionStart, Date evaluationExecutionEnd) {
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

    /**
     * The JSON form is the uppercase value, not the constant name, so InProgress is written as
     * "IN_PROGRESS".
     */
    public enum Status {
        Ok("OK"),
        Alarm("ALARM"),
        Error("ERROR"),
        InProgress("IN_PROGRESS");

        private final String value;
        /**
         * Keyed by the JSON value; filled in the static block below, after every constant exists.
         */
        private static Map<String, Status> map = new HashMap<String, Status>();

        private Status(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        static {
           for (Status v : values()) {
              map.put(v.getValue(), v);
           }
        }
        /**
         * Lookup is exact and case-sensitive: "OK" gives Ok, but "Ok" or "ok" do not match and
         * throw. A null key is absent from the map and also throws, with the message "Invalid
         * Status: null".
         */
        @JsonCreator
        public static Status create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid Status: " + key);
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(AlarmHistory o) {
            return id(o.getId())
                    .alarmId(o.getAlarmId())
                    .alarmVersion(o.getAlarmVersion())
                    .status(o.getStatus())
                    .message(o.getMessage())
                    .datapoints(o.getDatapoints())
                    .timestampedDatapoints(o.getTimestampedDatapoints())
                    .alarmingWorker(o.getAlarmingWorker())
                    .evaluationStart(o.getEvaluationStart())
                    .evaluationEnd(o.getEvaluationEnd())
                    .evaluationExecutionStart(o.getEvaluationExecutionStart())
                    .evaluationExecutionEnd(o.getEvaluationExecutionEnd());
        }
    }
}
