/*
 * Two-field immutable request body that Jackson builds through the Lombok builder; the empty
 * withPrefix makes the builder methods match the JSON keys project and serviceKey.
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
 * Removes a service key from a project.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = UnregisterServiceKeyRequest.Builder.class)
public class UnregisterServiceKeyRequest {
    @JsonProperty("project") @Valid String project;
    @JsonProperty("serviceKey") @Valid String serviceKey;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
