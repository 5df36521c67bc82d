/*
 * Immutable holder of page tokens from an alarm history listing. A missing "tokens" key leaves the
 * list null, not empty.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Page tokens of an alarm history listing.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = PaginationTokenResponse.Builder.class)
public class PaginationTokenResponse {
    @JsonProperty("tokens") @Valid List<String> tokens;

    /**
     * Builder methods have no prefix, so the "tokens" key calls tokens(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
