/*
 * Immutable entry recording the status, value and message of an event source at one timestamp.
 * Jackson creates it through the builder.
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
 * One past state of an event source.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = EventSourceHistoryEntry.Builder.class)
public class EventSourceHistoryEntry {
    @JsonProperty("eventSourceId") @Valid String eventSourceId;
    @JsonProperty("status") @Valid String status;
    /**
     * Boxed, so an absent value stays null rather than 0.0.
     */
    @JsonProperty("value") @Valid Double value;
    @JsonProperty("message") @Valid String message;
    @JsonProperty("timestamp") @Valid Date timestamp;

    /**
     * The empty prefix maps keys like "eventSourceId" to the builder method of the same name,
     * followed by build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
