/*
 * Immutable entry recording one state of a notification, with the reason and the time it took
 * effect. Jackson reads it through the builder.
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
 * One change of a notification's state.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = NotificationStateHistoryEntry.Builder.class)
public class NotificationStateHistoryEntry {
    @JsonProperty("notificationName") @Valid String notificationName;
    /**
     * Free text; this class does not restrict which states may appear.
     */
    @JsonProperty("state") @Valid String state;
    @JsonProperty("reason") @Valid String reason;
    @JsonProperty("timestamp") @Valid Date timestamp;

    /**
     * No prefix, so keys like "reason" call reason(...) on the builder before build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
