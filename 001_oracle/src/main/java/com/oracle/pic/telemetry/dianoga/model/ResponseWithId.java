/*
 * Immutable single-field value that Jackson builds from JSON through the Lombok builder:
 * @JsonPOJOBuilder with an empty prefix makes each builder method carry the bare property name.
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
 * Answer of a create or update call: the identifier of the entity written.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = ResponseWithId.Builder.class)
public class ResponseWithId {
    /**
     * The only property; it stays null when the reply has no "id" key.
     */
    @JsonProperty("id") @Valid String id;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
