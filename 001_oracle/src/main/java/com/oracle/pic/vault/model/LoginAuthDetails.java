/*
 * Immutable holder for the auth block of a login reply: a client token, policy names, string
 * metadata, a lease duration and a renewable flag. Jackson reads JSON into it through the nested
 * Builder, matching the snake_case keys on the builder fields, and build() then calls the Lombok
 * all-args constructor. Lombok also derives equals, hashCode and toString from all five fields.
 * The getters return the stored references, so lists and maps passed to the builder are the same
 * objects callers read back.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The generated constructor takes its parameters in field declaration order (token, policies,
 * metadata, duration, renewable), and build() relies on that order.
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = LoginAuthDetails.Builder.class)
public final class LoginAuthDetails {

    @Valid
    @JsonProperty("client_token")
    private final String clientToken;

    @Valid
    @JsonProperty("policies")
    private final List<String> policies;

    @Valid
    @JsonProperty("metadata")
    private final Map<String, String> metadata;

    @Valid
    @JsonProperty("lease_duration")
    private final Integer leaseDuration;

    @Valid
    @JsonProperty("renewable")
    private final Boolean renewable;

    /**
     * A new builder has every field null until its setters are called.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getClientToken() {
        return this.clientToken;
    }

    /**
     * Returns the list the builder was given, not a copy, so changes made through this reference
     * show up in the object.
     */
    public List<String> getPolicies() {
        return this.policies;
    }

    public Map<String, String> getMetadata() {
        return this.metadata;
    }

    public Integer getLeaseDuration() {
        return this.leaseDuration;
    }

    public Boolean getRenewable() {
        return this.renewable;
    }

    /**
     * With an empty prefix, Jackson looks for setters named like the properties, for example
     * clientToken(String), rather than withClientToken; a JSON key that is absent leaves its field
     * null.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("client_token")
        private String clientToken;

        @JsonProperty("policies")
        private List<String> policies;

        @JsonProperty("metadata")
        private Map<String, String> metadata;

        @JsonProperty("lease_duration")
        private Integer leaseDuration;

        @JsonProperty("renewable")
        private Boolean renewable;

        /**
         * Checks nothing: any unset field reaches the constructor as null.
         */
        public LoginAuthDetails build() {
            return new LoginAuthDetails(this.clientToken, this.policies, this.metadata, this.leaseDuration, this.renewable);
        }

        @JsonIgnore
        public Builder copy(LoginAuthDetails o) {
            return clientToken(o.getClientToken())
                    .policies(o.getPolicies())
                    .metadata(o.getMetadata())
                    .leaseDuration(o.getLeaseDuration())
                    .renewable(o.getRenewable());
        }

        public Builder clientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder policies(List<String> policies) {
            this.policies = policies;
            return this;
        }

        public Builder metadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder leaseDuration(Integer leaseDuration) {
            this.leaseDuration = leaseDuration;
            return this;
        }

        public Builder renewable(Boolean renewable) {
            this.renewable = renewable;
            return this;
        }
    }

}
