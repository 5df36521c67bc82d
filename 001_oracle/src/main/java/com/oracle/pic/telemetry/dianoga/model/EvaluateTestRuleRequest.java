/*
 * Immutable body pairing an unsaved Rule with the from and to bounds of the window it is evaluated
 * over. Jackson builds it through the builder below.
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
 * A rule to evaluate once over a time window without storing it.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = EvaluateTestRuleRequest.Builder.class)
public class EvaluateTestRuleRequest {
    @JsonProperty("rule") @Valid Rule rule;
    /**
     * Both bounds are Dates, decoded according to the mapper's date configuration; this class does
     * not check that from comes before to.
     */
    @JsonProperty("from") @Valid Date from;
    @JsonProperty("to") @Valid Date to;

    /**
     * The empty prefix lets Jackson call rule(...), from(...) and to(...) for the matching JSON
     * keys.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
