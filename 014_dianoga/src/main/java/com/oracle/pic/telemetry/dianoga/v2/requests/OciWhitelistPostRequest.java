/*
 * Wraps one CreateOciWhitelistDetails payload in a BmcRequest, built through a nested Builder
 * whose chaining setters come from Lombok's @Setter with @Accessors(fluent = true, chain = true).
 * The builder holds the payload, an invocation callback and a retry configuration. build first
 * makes a request carrying only the payload, then hands the callback and retry configuration to
 * the inherited setters. equals, hashCode and toString each combine the superclass result with the
 * payload.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.v2.model.CreateOciWhitelistDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Setter;
import lombok.experimental.Accessors;

public class OciWhitelistPostRequest extends BmcRequest<CreateOciWhitelistDetails> {

    private CreateOciWhitelistDetails createOciWhitelistDetails;

    public CreateOciWhitelistDetails getCreateOciWhitelistDetails() {
        return createOciWhitelistDetails;
    }

    /**
     * Returns the same reference as getCreateOciWhitelistDetails, so code that reads the generic
     * body sees exactly the details the builder supplied, null included.
     */
    @InternalSdk
    @Override
    public CreateOciWhitelistDetails getBody$() {
        return createOciWhitelistDetails;
    }

    @Setter
    @Accessors(fluent = true, chain = true)
    public static class Builder implements BmcRequest.Builder<OciWhitelistPostRequest, CreateOciWhitelistDetails> {
        /**
         * A consumer of the JAX-RS Invocation.Builder; build passes it to the request unchanged.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        private RetryConfiguration retryConfiguration = null;

        private CreateOciWhitelistDetails createOciWhitelistDetails = null;

        /**
         * Overwrites all three builder values from the given request, even where the source holds
         * null, using the inherited getters for the callback and the retry configuration.
         */
        @Override
        public OciWhitelistPostRequest.Builder copy(OciWhitelistPostRequest o) {
            createOciWhitelistDetails(o.getCreateOciWhitelistDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public OciWhitelistPostRequest build() {
            OciWhitelistPostRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Generic body hook that delegates to the typed setter, so body$(d) and
         * createOciWhitelistDetails(d) leave the builder in the same state.
         */
        @com.oracle.bmc.InternalSdk
        @Override
        public OciWhitelistPostRequest.Builder body$(CreateOciWhitelistDetails body) {
            createOciWhitelistDetails(body);
            return this;
        }

        public OciWhitelistPostRequest buildWithoutInvocationCallback() {
            OciWhitelistPostRequest request = new OciWhitelistPostRequest();
            request.createOciWhitelistDetails = createOciWhitelistDetails;
            return request;
        }
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public OciWhitelistPostRequest.Builder toBuilder() {
        // Only the payload carries over, so unlike copy the returned builder starts with a null
        // callback and a null retry configuration.
        return new OciWhitelistPostRequest.Builder()
            .createOciWhitelistDetails(createOciWhitelistDetails);
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public static OciWhitelistPostRequest.Builder builder() {
        return new OciWhitelistPostRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",createOciWhitelistDetails=").append(String.valueOf(createOciWhitelistDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OciWhitelistPostRequest)) {
            return false;
        }
        OciWhitelistPostRequest other = (OciWhitelistPostRequest) o;
        // Because the check uses instanceof, subclasses are accepted, and the inherited state must
        // also match through super.equals.
        return super.equals(o) && Objects.equals(createOciWhitelistDetails, other.createOciWhitelistDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null payload adds the constant 43, so with a superclass hash of 1 and no payload the
        // result is 1 * 59 + 43 = 102.
        result = result * PRIME + (createOciWhitelistDetails == null ? 43 : createOciWhitelistDetails.hashCode());
        return result;
    }
}
