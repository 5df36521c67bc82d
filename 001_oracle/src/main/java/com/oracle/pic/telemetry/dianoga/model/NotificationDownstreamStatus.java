/*
 * Immutable pair of a delivery status and its message, both plain text with no fixed set of values
 * in this class.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * State of the delivery of a notification to its destination.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = NotificationDownstreamStatus.Builder.class)
public class NotificationDownstreamStatus {
    @JsonProperty("status") @Valid String status;
    @JsonProperty("message") @Valid String message;

    /**
     * With no prefix, the keys "status" and "message" call builder methods of the same names, and
     * then build() runs.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
