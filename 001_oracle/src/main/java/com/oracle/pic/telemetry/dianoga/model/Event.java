/*
 * Immutable record of one event raised by a rule, carrying where it came from (project, fleet,
 * host, dimensions), its status and severity, and when it happened. Value equality covers every
 * field, so two events match only when all eleven fields are equal.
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
 * An event raised by a rule for one event source (a host or a metric stream).
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = Event.Builder.class)
public class Event {
    @JsonProperty("id") @Valid String id;
    /**
     * EventSourceHistoryEntry uses the same key name for its own source id.
     */
    @JsonProperty("eventSourceId") @Valid String eventSourceId;
    @JsonProperty("ruleName") @Valid String ruleName;
    @JsonProperty("project") @Valid String project;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("hostname") @Valid String hostname;
    @JsonProperty("status") @Valid String status;
    /**
     * Boxed, so it is null when the JSON omits it; this class sets no range.
     */
    @JsonProperty("severity") @Valid Integer severity;
    @JsonProperty("message") @Valid String message;
    /**
     * A JSON object of dimension names to values becomes this map.
     */
    @JsonProperty("dimensions") @Valid Map<String, String> dimensions;
    @JsonProperty("timestamp") @Valid Date timestamp;

    /**
     * No prefix, so keys such as "eventSourceId" map to builder methods of the same name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
