package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.v2.model.CreateOverlayWhitelistDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Getter;

/**
 * Request for creating an overlay whitelist. It has no path or header fields. The body is its only
 * data.
 */
public class WhitelistPostRequest extends BmcRequest<CreateOverlayWhitelistDetails> {

    /**
     * Sent as the request body through getBody$ and Builder.body$.
     */
    @Getter
    private CreateOverlayWhitelistDetails createOverlayWhitelistDetails;

    @Override
    @InternalSdk
    public CreateOverlayWhitelistDetails getBody$() {
        return createOverlayWhitelistDetails;
    }

    public static class Builder implements BmcRequest.Builder<WhitelistPostRequest, CreateOverlayWhitelistDetails> {
        /**
         * Consumer with which to modify the {@link javax.ws.rs.client.Invocation.Builder} just prior to submitting the REST call to the Service endpoint.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * RetryConfiguration with which to configure retry behavior for the request.
         */
        private RetryConfiguration retryConfiguration = null;

        private CreateOverlayWhitelistDetails createOverlayWhitelistDetails = null;

        /**
         * @param createOverlayWhitelistDetails the value to set
         * @return this builder instance
         */
        public Builder createOverlayWhitelistDetails(CreateOverlayWhitelistDetails createOverlayWhitelistDetails) {
            this.createOverlayWhitelistDetails = createOverlayWhitelistDetails;
            return this;
        }

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public Builder invocationCallback(final Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public Builder retryConfiguration(final RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Copies the body along with the callback and retry configuration. toBuilder copies only
         * the body.
         */
        @Override
        public Builder copy(WhitelistPostRequest o) {
            createOverlayWhitelistDetails(o.getCreateOverlayWhitelistDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of {@link WhitelistPostRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link WhitelistPostRequest}
         */
        @Override
        public WhitelistPostRequest build() {
            // The callback and retry configuration are attached after the body is set, which is
            // why buildWithoutInvocationCallback returns a request without them.
            WhitelistPostRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        @Override
        @InternalSdk
        public Builder body$(CreateOverlayWhitelistDetails body) {
            // Uses the named setter so both entry points write one field.
            this.createOverlayWhitelistDetails(body);
            return this;
        }

        /**
         * Alternative build method that will NOT take into account calls to {@link Builder#invocationCallback(Consumer)}
         * or {@link Builder#retryConfiguration(RetryConfiguration)}.
         *
         * @return instance of {@link WhitelistPostRequest}.
         */
        public WhitelistPostRequest buildWithoutInvocationCallback() {
            WhitelistPostRequest request = new WhitelistPostRequest();
            // Assigned by reference, so later changes to the details object through the builder
            // show up in this request.
            request.createOverlayWhitelistDetails = this.createOverlayWhitelistDetails;
            return request;
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public Builder toBuilder() {
        // The new builder gets only the body. The callback and retry configuration must be set
        // again.
        return new Builder()
            .createOverlayWhitelistDetails(createOverlayWhitelistDetails);
    }

    /**
     * Construct a builder for the {@link WhitelistPostRequest}.
     * @return builder object
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",createOverlayWhitelistDetails=").append(String.valueOf(createOverlayWhitelistDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WhitelistPostRequest)) {
            return false;
        }
        WhitelistPostRequest other = (WhitelistPostRequest) o;
        // Equal only when the base request state and the body both match, with null bodies counted
        // as equal.
        return super.equals(o) && Objects.equals(createOverlayWhitelistDetails, other.createOverlayWhitelistDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null body contributes 43, giving s*59+43, where s is super.hashCode().
        result = result * PRIME + (createOverlayWhitelistDetails == null ? 43 : createOverlayWhitelistDetails.hashCode());
        return result;
    }
}
