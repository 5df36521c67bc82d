/*
 * Holds one entry of a notification's history as an immutable value whose eighteen properties are
 * all boxed types or strings. Jackson reads JSON into it by calling the nested builder's setters
 * and then build(), which passes every value to the all-args constructor. Code reads the values
 * through Lombok getters. To change an entry, callers seed a builder with copy, override some
 * values and build a new instance.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"timestamp", "state", "text", "successful", "willRetry",
        "requeued", "protocol", "action", "attempt", "delivererResponse", "externalEffect", "comment",
        "triggeringStateLogicalTimestamp", "triggeringStateVersionTag", "entryVersionTag", "notificationVersionTag",
        "logicalTimestamp", "responseCode"}))
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = NotificationHistoryEntry.Builder.class)
public class NotificationHistoryEntry {

    // Each property is boxed, so a key missing from the JSON leaves it null rather than zero or
    // false, and the entry keeps that null.
    @JsonProperty("timestamp") @Valid
    private final Long timestamp;

    @JsonProperty("state") @Valid
    private final Long state;

    @JsonProperty("text") @Valid
    private final String text;

    @JsonProperty("successful") @Valid
    private final Boolean successful;

    @JsonProperty("willRetry") @Valid
    private final Boolean willRetry;

    @JsonProperty("requeued") @Valid
    private final Boolean requeued;

    @JsonProperty("protocol") @Valid
    private final String protocol;

    @JsonProperty("action") @Valid
    private final String action;

    @JsonProperty("attempt") @Valid
    private final Long attempt;

    @JsonProperty("delivererResponse") @Valid
    private final String delivererResponse;

    @JsonProperty("externalEffect") @Valid
    private final String externalEffect;

    @JsonProperty("comment") @Valid
    private final String comment;

    @JsonProperty("triggeringStateLogicalTimestamp") @Valid
    private final Long triggeringStateLogicalTimestamp;

    @JsonProperty("triggeringStateVersionTag") @Valid
    private final String triggeringStateVersionTag;

    @JsonProperty("entryVersionTag") @Valid
    private final String entryVersionTag;

    @JsonProperty("notificationVersionTag") @Valid
    private final String notificationVersionTag;

    @JsonProperty("logicalTimestamp") @Valid
    private final Long logicalTimestamp;

    @JsonProperty("responseCode") @Valid
    private final Integer responseCode;

    // Jackson deserializes through this builder. The empty prefix makes it call methods named
    // exactly like the properties, which is how Lombok names the builder setters, and then
    // build(). Lombok adds the fields and methods and copies each field's JSON name onto its method.
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * The builder holds each value until build(); a setter never called leaves its value null
         * in the built entry.
         */
        private Long timestamp;
        private Long state;
        private String text;
        private Boolean successful;
        private Boolean willRetry;
        private Boolean requeued;
        private String protocol;
        private String action;
        private Long attempt;
        private String delivererResponse;
        private String externalEffect;
        private String comment;
        private Long triggeringStateLogicalTimestamp;
        private String triggeringStateVersionTag;
        private String entryVersionTag;
        private String notificationVersionTag;
        private Long logicalTimestamp;
        private Integer responseCode;

        @JsonIgnore
        public Builder copy(NotificationHistoryEntry o) {
            // Overwrites all eighteen builder values with the source entry's values, including
            // nulls, and returns this builder for chaining. For example,
            // builder().copy(e).attempt(2L).build() gives an entry equal to e except that attempt
            // is 2. A null source throws NullPointerException at the first getter call.
            return timestamp(o.getTimestamp())
                    .state(o.getState())
                    .text(o.getText())
                    .successful(o.getSuccessful())
                    .willRetry(o.getWillRetry())
                    .requeued(o.getRequeued())
                    .protocol(o.getProtocol())
                    .action(o.getAction())
                    .attempt(o.getAttempt())
                    .delivererResponse(o.getDelivererResponse())
                    .externalEffect(o.getExternalEffect())
                    .comment(o.getComment())
                    .triggeringStateLogicalTimestamp(o.getTriggeringStateLogicalTimestamp())
                    .triggeringStateVersionTag(o.getTriggeringStateVersionTag())
                    .entryVersionTag(o.getEntryVersionTag())
                    .notificationVersionTag(o.getNotificationVersionTag())
                    .logicalTimestamp(o.getLogicalTimestamp())
                    .responseCode(o.getResponseCode());
        }
    }

}
