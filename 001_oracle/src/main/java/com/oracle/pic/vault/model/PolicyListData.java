/*
 * Immutable pair of string lists, "keys" and "policies", read from JSON through the nested Builder
 * and built with the Lombok all-args constructor. Lombok derives equals and hashCode from both
 * lists.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = PolicyListData.Builder.class)
public final class PolicyListData {

    /**
     * Stores the list reference the builder was given; the getter returns that same reference.
     */
    @Valid
    @JsonProperty("keys")
    private final List<String> keys;

    @Valid
    @JsonProperty("policies")
    private final List<String> policies;

    /**
     * A new builder has both lists null, not empty; a JSON reply missing either key also leaves
     * that list null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public List<String> getKeys() {
        return this.keys;
    }

    public List<String> getPolicies() {
        return this.policies;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("keys")
        private List<String> keys;

        @JsonProperty("policies")
        private List<String> policies;

        /**
         * Passes keys before policies to match the constructor order. Both are List<String>, so
         * swapping them would compile silently.
         */
        public PolicyListData build() {
            return new PolicyListData(this.keys, this.policies);
        }

        @JsonIgnore
        public Builder copy(PolicyListData o) {
            return keys(o.getKeys())
                    .policies(o.getPolicies());
        }

        public Builder keys(List<String> keys) {
            this.keys = keys;
            return this;
        }

        public Builder policies(List<String> policies) {
            this.policies = policies;
            return this;
        }
    }
}
