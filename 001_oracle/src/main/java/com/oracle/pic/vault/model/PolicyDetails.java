/*
 * Immutable reply for a single policy read: a request id, a lease id, a renewable flag, a lease
 * duration and a PolicyData payload under "data". Jackson fills the nested Builder from snake_case
 * JSON keys, and build() passes the five values to the Lombok all-args constructor. Lombok derives
 * equals, hashCode and toString from all fields, so two replies compare equal only when their data
 * objects are also equal.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The constructor's parameters follow field order, and the first two are both String: if build()
 * swapped requestId and leaseId, it would still compile but store each value in the wrong field.
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = PolicyDetails.Builder.class)
public final class PolicyDetails {

    @Valid
    @JsonProperty("request_id")
    private final String requestId;

    @Valid
    @JsonProperty("lease_id")
    private final String leaseId;

    @Valid
    @JsonProperty("renewable")
    private final Boolean renewable;

    @Valid
    @JsonProperty("lease_duration")
    private final Integer leaseDuration;

    @Valid
    @JsonProperty("data")
    private final PolicyData data;

    /**
     * A new builder starts with every field null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getLeaseId() {
        return this.leaseId;
    }

    public Boolean getRenewable() {
        return this.renewable;
    }

    public Integer getLeaseDuration() {
        return this.leaseDuration;
    }

    public PolicyData getData() {
        return this.data;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("request_id")
        private String requestId;

        @JsonProperty("lease_id")
        private String leaseId;

        @JsonProperty("renewable")
        private Boolean renewable;

        @JsonProperty("lease_duration")
        private Integer leaseDuration;

        @JsonProperty("data")
        private PolicyData data;

        /**
         * data is the builder's field even without this., so all five arguments come from the
         * builder in constructor order.
         */
        public PolicyDetails build() {
            return new PolicyDetails(this.requestId, this.leaseId, this.renewable, this.leaseDuration, data);
        }

        @JsonIgnore
        public Builder copy(PolicyDetails o) {
            return requestId(o.getRequestId())
                    .leaseId(o.getLeaseId())
                    .renewable(o.getRenewable())
                    .leaseDuration(o.getLeaseDuration())
                    .data(o.getData());
        }

        /**
         * Each setter returns the same builder, so calls chain and a later call for the same field
         * replaces the earlier value.
         */
        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder leaseId(String leaseId) {
            this.leaseId = leaseId;
            return this;
        }

        public Builder renewable(Boolean renewable) {
            this.renewable = renewable;
            return this;
        }

        public Builder leaseDuration(Integer leaseDuration) {
            this.leaseDuration = leaseDuration;
            return this;
        }

        public Builder data(PolicyData data) {
            this.data = data;
            return this;
        }
    }

}
