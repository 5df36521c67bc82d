/*
 * Keeps the same identifying fields as AlarmStreamSuppressionDetails and adds audit data: who made
 * the change, when it was created, and the action taken. Instances are immutable, compared by
 * value, and read from JSON through the builder.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;
import java.util.Map;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * A stored stream suppression and who changed it.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = AlarmStreamSuppressionRecord.Builder.class)
public class AlarmStreamSuppressionRecord {
    @JsonProperty("compartmentId") @Valid String compartmentId;
    @JsonProperty("project") @Valid String project;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("metricName") @Valid String metricName;
    @JsonProperty("dimensions") @Valid Map<String, String> dimensions;
    @JsonProperty("comment") @Valid String comment;
    @JsonProperty("updatedBy") @Valid String updatedBy;
    /**
     * Date field, so a JSON value is converted with the mapper's date settings.
     */
    @JsonProperty("timeCreated") @Valid Date timeCreated;
    /**
     * Free text; this class places no restriction on which actions appear.
     */
    @JsonProperty("action") @Valid String action;

    /**
     * The empty prefix lets Jackson match keys like "updatedBy" to the builder method of the same
     * name before calling build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
