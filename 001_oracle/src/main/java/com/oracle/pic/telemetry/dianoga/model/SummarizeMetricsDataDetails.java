/*
 * Carries the body of a metrics summarize request as an immutable value. Its project, fleet and
 * query are required, and its time range and step are optional strings. Jackson builds it by
 * filling the nested Builder from JSON and calling build(). Neither the constructor nor the
 * builder checks the constraint annotations; they take effect only when a Bean Validation
 * validator inspects the result.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Value;

/**
 * Body payload for the SummarizeMetricsData API.
 */
@JsonDeserialize(builder = SummarizeMetricsDataDetails.Builder.class)
@Value
public class SummarizeMetricsDataDetails {

    @JsonProperty("project")
    @Valid
    @NotNull
    private final String project;

    @JsonProperty("fleet")
    @Valid
    @NotNull
    private final String fleet;

    /**
     * When validated, a query must be present and 1 to 255 characters long. An empty string fails
     * just as null does, and so does a 256-character query.
     */
    @JsonProperty("query")
    @Valid
    @Size(min = 1, max = 255)
    @NotNull
    private final String query;

    /**
     * The three time-related values carry no constraint and are kept as plain strings. Nothing
     * here parses them or compares startTime with endTime.
     */
    @JsonProperty("startTime")
    @Valid
    private final String startTime;

    @JsonProperty("endTime")
    @Valid
    private final String endTime;

    @JsonProperty("evaluationStep")
    @Valid
    private final String evaluationStep;

    /**
     * Stores the six values without checks. An object built in code with a null project or query
     * therefore exists until a validator rejects it.
     */
    @ConstructorProperties({"project", "fleet", "query", "startTime", "endTime", "evaluationStep"})
    public SummarizeMetricsDataDetails(String project, String fleet, String query,
                                       String startTime, String endTime,
                                       String evaluationStep) {
        this.project = project;
        this.fleet = fleet;
        this.query = query;
        this.startTime = startTime;
        this.endTime = endTime;
        this.evaluationStep = evaluationStep;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("project")
        private String project;

        @JsonProperty("fleet")
        private String fleet;

        @JsonProperty("query")
        private String query;

        @JsonProperty("startTime")
        private String startTime;

        @JsonProperty("endTime")
        private String endTime;

        @JsonProperty("evaluationStep")
        private String evaluationStep;

        /**
         * Passes the current values by position, so this argument order must match the
         * constructor's. An unset project or fleet arrives as null, and only validation will flag
         * it.
         */
        public SummarizeMetricsDataDetails build() {
            return new SummarizeMetricsDataDetails(this.project,
                    this.fleet,
                    this.query,
                    this.startTime,
                    this.endTime,
                    this.evaluationStep);
        }

        @JsonIgnore
        public Builder copy(SummarizeMetricsDataDetails o) {
            return this.project(o.getProject())
                    .fleet(o.getFleet())
                    .query(o.getQuery())
                    .startTime(o.getStartTime())
                    .endTime(o.getEndTime())
                    .evaluationStep(o.getEvaluationStep());
        }

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder startTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder evaluationStep(String evaluationStep) {
            this.evaluationStep = evaluationStep;
            return this;
        }
    }
}
