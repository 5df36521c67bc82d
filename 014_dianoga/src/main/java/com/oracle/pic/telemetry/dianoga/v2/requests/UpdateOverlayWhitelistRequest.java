package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.v2.model.UpdateOverlayWhitelistDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Getter;

/**
 * Request for updating an overlay whitelist by id. The body field is named updateWhitelistDetails,
 * not after its type, and the getter, builder method and toString label follow that name.
 */
public class UpdateOverlayWhitelistRequest extends BmcRequest<UpdateOverlayWhitelistDetails> {

    /**
     * An unique identifier for the whitelist.
     */
    @Getter
    private String whitelistId;

    /**
     * Sent as the request body through getBody$ and Builder.body$.
     */
    @Getter
    private UpdateOverlayWhitelistDetails updateWhitelistDetails;

    @Override
    @InternalSdk
    public UpdateOverlayWhitelistDetails getBody$() {
        return updateWhitelistDetails;
    }

    public static class Builder implements BmcRequest.Builder<UpdateOverlayWhitelistRequest, UpdateOverlayWhitelistDetails> {
        /**
         * Consumer with which to modify the {@link javax.ws.rs.client.Invocation.Builder} just prior to submitting the REST call to the Service endpoint.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * RetryConfiguration with which to configure retry behavior for the request.
         */
        private RetryConfiguration retryConfiguration = null;

        /**
         * An unique identifier for the whitelist.
         */
        private String whitelistId = null;

        /**
         * An unique identifier for the whitelist.
         *
         * @param whitelistId the value to set
         * @return this builder instance
         */
        public Builder whitelistId(String whitelistId) {
            this.whitelistId = whitelistId;
            return this;
        }

        private UpdateOverlayWhitelistDetails updateWhitelistDetails = null;

        /**
         * @param updateWhitelistDetails the value to set
         * @return this builder instance
         */
        public Builder updateWhitelistDetails(UpdateOverlayWhitelistDetails updateWhitelistDetails) {
            this.updateWhitelistDetails = updateWhitelistDetails;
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
         * Carries over the callback and retry configuration too, which toBuilder does not.
         */
        @Override
        public Builder copy(UpdateOverlayWhitelistRequest o) {
            whitelistId(o.getWhitelistId());
            updateWhitelistDetails(o.getUpdateWhitelistDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of {@link UpdateOverlayWhitelistRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link UpdateOverlayWhitelistRequest}
         */
        @Override
        public UpdateOverlayWhitelistRequest build() {
            // The callback and retry configuration are applied only here, after the field copy.
            UpdateOverlayWhitelistRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        @Override
        @InternalSdk
        public Builder body$(UpdateOverlayWhitelistDetails body) {
            // Delegates to updateWhitelistDetails so body$ and the named setter stay the same
            // field.
            this.updateWhitelistDetails(body);
            return this;
        }

        /**
         * Alternative build method that will NOT take into account calls to {@link Builder#invocationCallback(Consumer)}
         * or {@link Builder#retryConfiguration(RetryConfiguration)}.
         *
         * @return instance of {@link UpdateOverlayWhitelistRequest}.
         */
        public UpdateOverlayWhitelistRequest buildWithoutInvocationCallback() {
            UpdateOverlayWhitelistRequest request = new UpdateOverlayWhitelistRequest();
            // Reference assignment means the builder and the request share the details object.
            request.whitelistId = this.whitelistId;
            request.updateWhitelistDetails = this.updateWhitelistDetails;
            return request;
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public Builder toBuilder() {
        // Only whitelistId and the details are copied, so the callback and retry configuration are
        // dropped.
        return new Builder()
            .whitelistId(whitelistId)
            .updateWhitelistDetails(updateWhitelistDetails);
    }

    /**
     * Construct a builder for the {@link UpdateOverlayWhitelistRequest}.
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
        sb.append(",whitelistId=").append(String.valueOf(whitelistId));
        sb.append(",updateWhitelistDetails=").append(String.valueOf(updateWhitelistDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateOverlayWhitelistRequest)) {
            return false;
        }
        UpdateOverlayWhitelistRequest other = (UpdateOverlayWhitelistRequest) o;
        // The base request state from super.equals must match as well as both fields.
        return super.equals(o) && Objects.equals(whitelistId, other.whitelistId)
                && Objects.equals(updateWhitelistDetails, other.updateWhitelistDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // A null field adds 43. For example, with both fields null the result is (s*59+43)*59+43,
        // where s is super.hashCode().
        int result = super.hashCode();
        result = result * PRIME + (whitelistId == null ? 43 : whitelistId.hashCode());
        result = result * PRIME + (updateWhitelistDetails == null ? 43 : updateWhitelistDetails.hashCode());
        return result;
    }
}
