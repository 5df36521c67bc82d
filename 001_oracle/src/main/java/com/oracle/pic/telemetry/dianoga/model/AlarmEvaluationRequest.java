/*
 * Request carrying an alarm id, a list of timestamped datapoints and an optional evaluation
 * window. It is built either in code through Builder or by Jackson, which @JsonDeserialize routes
 * through Builder. Lombok's @Value makes the fields private and final and adds getters, equals,
 * hashCode and toString. The validation constraints are declarative only: the constructor and
 * build() accept any values, including nulls.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

@JsonDeserialize(builder = AlarmEvaluationRequest.Builder.class)
@Value
@Getter
@EqualsAndHashCode
@ToString
public class AlarmEvaluationRequest {
    @JsonProperty("alarmId")
    @Valid
    @NotNull
    String alarmId;

    @JsonProperty("datapoints")
    @Valid
    @NotNull
    List<TimestampedDatapoint> datapoints;

    /**
     * Start and end of the evaluation window are both optional. No ordering between them is
     * checked here, so a start after the end is accepted.
     */
    @JsonProperty("evaluationStartTime")
    @Valid
    Long evaluationStartTime;
    @JsonProperty("evaluationEndTime")
    @Valid
    Long evaluationEndTime;

    /**
     * Generates a valid builder for AlarmEvaluationRequest
     *
     * @return an AlarmEvaluationRequest.Builder
     */
    public static AlarmEvaluationRequest.Builder builder() {
        return new AlarmEvaluationRequest.Builder();
    }

    @ConstructorProperties({
            "alarmId", "datapoints", "evaluationStartTime", "evaluationEndTime"
    })
    public AlarmEvaluationRequest(String alarmId,
                                  List<TimestampedDatapoint> datapoints,
                                  Long evaluationStartTime,
                                  Long evaluationEndTime
                                 ) {
        this.alarmId = alarmId;
        this.datapoints = datapoints;
        this.evaluationStartTime = evaluationStartTime;
        this.evaluationEndTime = evaluationEndTime;
    }


    /**
     * Builder Class
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        @JsonProperty("alarmId")
        private String alarmId;

        @JsonProperty("datapoints")
        private List<TimestampedDatapoint> datapoints;

        @JsonProperty("evaluationStartTime")
        private Long evaluationStartTime;

        @JsonProperty("evaluationEndTime")
        private Long evaluationEndTime;



        /**
         * Builds an AlarmEvaluationRequest
         *
         * @return an AlarmEvaluationRequest
         */
        public AlarmEvaluationRequest build() {
            // Passes on whatever is set, so a builder with nothing set yields a request whose four
            // fields are all null.
            return new AlarmEvaluationRequest(this.alarmId, this.datapoints, this.evaluationStartTime, this.evaluationEndTime);
        }

        /**
         * A fancy method that copies an existing AlarmEvaluationRequest and turns it in to a builder.
         *
         * @param o The AlarmEvaluationRequest to copy
         * @return A builder
         */
        @JsonIgnore
        public AlarmEvaluationRequest.Builder copy(AlarmEvaluationRequest o) {
            // Overwrites every field from o and returns this builder. The datapoints list is the
            // same instance that o holds, so adding to it through either side changes both.
            return alarmId(o.getAlarmId())
                    .datapoints(o.getDatapoints())
                    .evaluationStartTime(o.getEvaluationStartTime())
                    .evaluationEndTime(o.getEvaluationEndTime());
        }

        public AlarmEvaluationRequest.Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public AlarmEvaluationRequest.Builder datapoints(List<TimestampedDatapoint> datapoints) {
            this.datapoints = datapoints;
            return this;
        }

        public AlarmEvaluationRequest.Builder evaluationStartTime(Long evaluationStartTime) {
            this.evaluationStartTime = evaluationStartTime;
            return this;
        }

        public AlarmEvaluationRequest.Builder evaluationEndTime(Long evaluationEndTime) {
            this.evaluationEndTime = evaluationEndTime;
            return this;
        }
    }
}
