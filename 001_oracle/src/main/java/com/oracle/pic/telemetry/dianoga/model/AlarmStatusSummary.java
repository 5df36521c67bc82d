/*
 * @Value makes every field private and final with getters and value equality, so a changed status
 * means a new instance, typically made with toBuilder(). Jackson creates instances through the
 * builder named below.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Current status of one v2 alarm.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = AlarmStatusSummary.Builder.class)
public class AlarmStatusSummary {
    @JsonProperty("id") @Valid String id;
    @JsonProperty("displayName") @Valid String displayName;
    @JsonProperty("severity") @Valid Integer severity;
    @JsonProperty("status") @Valid String status;
    @JsonProperty("timestampTriggered") @Valid Date timestampTriggered;
    @JsonProperty("suppression") @Valid Suppression suppression;

    /**
     * The empty prefix makes Jackson call builder methods named exactly like the JSON keys, such
     * as timestampTriggered(...), and then build(); the default prefix would look for
     * withTimestampTriggered.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
