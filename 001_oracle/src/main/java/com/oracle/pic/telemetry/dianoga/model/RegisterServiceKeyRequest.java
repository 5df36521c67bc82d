/*
 * Holds the fields of a register-service-key request body as an immutable value, which Jackson
 * creates through the nested Builder. Jackson fills each Builder field from the JSON key of the
 * same name, then calls build(), which hands all six values to the constructor in a fixed order.
 * Lombok's @Value supplies the getters that copy() reads back. A key absent from the JSON stays
 * null, because neither path checks for missing values.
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
 * Body payload for the register service key request
 */
@JsonDeserialize(builder = RegisterServiceKeyRequest.Builder.class)
@Value
public class RegisterServiceKeyRequest {

    /**
     * None of these fields has a null or size constraint, so any of the six may be null or empty
     * after deserialization.
     */
    @JsonProperty("component")
    @Valid
    String component;

    @JsonProperty("item")
    @Valid
    String item;

    @JsonProperty("location")
    @Valid
    String location;

    /**
     * The JSON key is spelled with a lower-case k. The Builder field's annotation must use the
     * same spelling so that Jackson maps the key on both sides.
     */
    @JsonProperty("pagerDutykey")
    @Valid
    String pagerDutykey;

    @JsonProperty("email")
    @Valid
    String email;

    @JsonProperty("issueType")
    @Valid
    String issueType;

    @ConstructorProperties({"component", "item", "location", "pagerDutykey", "email", "issueType"})
    public RegisterServiceKeyRequest(String component, String item, String location,
                                     String pagerDutykey, String email, String issueType) {
        this.component = component;
        this.item = item;
        this.location = location;
        this.pagerDutykey = pagerDutykey;
        this.email = email;
        this.issueType = issueType;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * With an empty prefix, Jackson looks for builder methods named after the properties
     * themselves, such as component(String).
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("component")
        private String component;
        @JsonProperty("item")
        private String item;
        @JsonProperty("location")
        private String location;

        @JsonProperty("pagerDutykey")
        private String pagerDutykey;

        @JsonProperty("email")
        private String email;

        @JsonProperty("issueType")
        private String issueType;

        public RegisterServiceKeyRequest build() {
            return new RegisterServiceKeyRequest(this.component, this.item, this.location,
                    this.pagerDutykey, this.email, this.issueType);
        }

        @JsonIgnore
        public RegisterServiceKeyRequest.Builder copy(RegisterServiceKeyRequest o) {
            return this.component(o.getComponent())
                    .item(o.getItem())
                    .location(o.getLocation())
                    .pagerDutykey(o.getPagerDutykey())
                    .email(o.getEmail())
                    .issueType(o.getIssueType());
        }

        public RegisterServiceKeyRequest.Builder component(String component) {
            this.component = component;
            return this;
        }

        public RegisterServiceKeyRequest.Builder item(String item) {
            this.item = item;
            return this;
        }

        public RegisterServiceKeyRequest.Builder location(String location) {
            this.location = location;
            return this;
        }

        public RegisterServiceKeyRequest.Builder pagerDutykey(String pagerDutykey) {
            this.pagerDutykey = pagerDutykey;
            return this;
        }

        public RegisterServiceKeyRequest.Builder email(String email) {
            this.email = email;
            return this;
        }

        public RegisterServiceKeyRequest.Builder issueType(String issueType) {
            this.issueType = issueType;
            return this;
        }

    }
}
