/*
 * Represents one immutable entry of a rule's history, made either through the constructor or by
 * Jackson, which fills the nested Builder from JSON keys and then calls build(). The three numeric
 * values are boxed Long, so a missing key leaves them null rather than zero. Callers that unbox
 * them must allow for this.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;

import lombok.Value;

/**
 * A single entry of a rule's history.
 */
@JsonDeserialize(builder = RuleHistoryEntry.Builder.class)
@Value
public class RuleHistoryEntry {

    @JsonProperty("timestamp")
    @Valid
    Long timestamp;

    @JsonProperty("state")
    @Valid
    Long state;

    @JsonProperty("value")
    @Valid
    String value;

    @JsonProperty("comment")
    @Valid
    String comment;

    @JsonProperty("stateVersionTag")
    @Valid
    String stateVersionTag;

    @JsonProperty("logicalTimestamp")
    @Valid
    Long logicalTimestamp;

    @ConstructorProperties({"timestamp", "state", "value", "comment", "stateVersionTag", "logicalTimestamp"})
    public RuleHistoryEntry(Long timestamp, Long state, String value, String comment, String stateVersionTag,
                            Long logicalTimestamp) {
        this.timestamp = timestamp;
        this.state = state;
        this.value = value;
        this.comment = comment;
        this.stateVersionTag = stateVersionTag;
        this.logicalTimestamp = logicalTimestamp;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter stores one value and returns the same builder, so calls can chain. A builder can
     * be reused, and each build() makes a new entry from the values it holds at that moment.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("timestamp")
        private Long timestamp;

        @JsonProperty("state")
        private Long state;

        @JsonProperty("value")
        private String value;

        @JsonProperty("comment")
        private String comment;

        @JsonProperty("stateVersionTag")
        private String stateVersionTag;

        @JsonProperty("logicalTimestamp")
        private Long logicalTimestamp;

        /**
         * Any field that was never set stays null and reaches the constructor as null.
         */
        public RuleHistoryEntry build() {
            return new RuleHistoryEntry(this.timestamp, this.state, this.value, this.comment, this.stateVersionTag, this.logicalTimestamp);
        }

        @JsonIgnore
        public RuleHistoryEntry.Builder copy(RuleHistoryEntry o) {
            return this.timestamp(o.getTimestamp()).state(o.getState()).value(o.getValue()).comment(o.getComment()).stateVersionTag(o.getStateVersionTag()).logicalTimestamp(o.getLogicalTimestamp());
        }

        public RuleHistoryEntry.Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public RuleHistoryEntry.Builder state(Long state) {
            this.state = state;
            return this;
        }

        public RuleHistoryEntry.Builder value(String value) {
            this.value = value;
            return this;
        }

        public RuleHistoryEntry.Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public RuleHistoryEntry.Builder stateVersionTag(String stateVersionTag) {
            this.stateVersionTag = stateVersionTag;
            return this;
        }

        public RuleHistoryEntry.Builder logicalTimestamp(Long logicalTimestamp) {
            this.logicalTimestamp = logicalTimestamp;
            return this;
        }

    }
}
