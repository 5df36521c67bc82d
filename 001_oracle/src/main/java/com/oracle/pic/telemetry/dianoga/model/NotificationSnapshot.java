/*
 * Immutable view of one notification at one timestamp, listing the Event objects it held. Jackson
 * builds it through the builder, and each nested Event is built the same way.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;
import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The events a notification holds open at one moment.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = NotificationSnapshot.Builder.class)
public class NotificationSnapshot {
    @JsonProperty("notificationName") @Valid String notificationName;
    @JsonProperty("timestamp") @Valid Date timestamp;
    @JsonProperty("events") @Valid List<Event> events;

    /**
     * The empty prefix maps "notificationName", "timestamp" and "events" to builder methods of the
     * same names.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
