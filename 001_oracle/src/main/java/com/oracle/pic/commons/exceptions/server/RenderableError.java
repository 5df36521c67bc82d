/*
 * Immutable value with a builder; Lombok generates the getters that BaseExceptionMapper reads.
 */
package com.oracle.pic.commons.exceptions.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Value;

/**
 * An error as the service renders it to callers: HTTP status and a JSON body {"code", "message"}.
 */
@Value
@Builder
public class RenderableError {
    @JsonProperty("code")
    String code;

    @JsonProperty("message")
    String message;

    /**
     * Kept out of the JSON body; it only sets the response status.
     */
    @JsonIgnore
    int status;
}
