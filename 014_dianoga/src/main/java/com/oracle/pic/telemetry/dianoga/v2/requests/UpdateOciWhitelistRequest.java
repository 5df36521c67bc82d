package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.v2.model.UpdateOciWhitelistDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Getter;

/**
 * Request for updating a whitelist by id. Builder writes the fields directly, so whitelistId and
 * the details hold whatever values, including null, were set before build.
 */
public class UpdateOciWhitelistRequest extends BmcRequest<UpdateOciWhitelistDetails> {

    /**
     * The OCID of the whitelist.
     */
    @Getter
    private String whitelistId;

    /**
     * Sent as the request body. getBody$ and Builder.body$ both use this field.
     */
    @Getter
    private UpdateOciWhitelistDetails updateOciWhitelistDetails;

    @Override
    @InternalSdk
    public UpdateOciWhitelistDetails getBody$() {
        return updateOciWhitelistDetails;
    }

    public static class Builder implements BmcRequest.Builder<UpdateOciWhitelistRequest, UpdateOciWhitelistDetails> {
        /**
         * Consumer with which to modify the {@link javax.ws.rs.client.Invocation.Builder} just prior to submitting the REST call to the Service endpoint.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * RetryConfiguration with which to configure retry behavior for the request.
         */
        private RetryConfiguration retryConfiguration = null;

        /**
         * The OCID of the whitelist.
         */
        private String whitelistId = null;

        /**
         * The OCID of the whitelist.
         *
         * @param whitelistId the value to set
         * @return this builder instance
         */
        public Builder whitelistId(String whitelistId) {
            this.whitelistId = whitelistId;
            return this;
        }

        private UpdateOciWhitelistDetails updateOciWhitelistDetails = null;

        /**
         * @param updateOciWhitelistDetails the value to set
         * @return this builder instance
         */
        public Builder updateOciWhitelistDetails(UpdateOciWhitelistDetails updateOciWhitelistDetails) {
            this.updateOciWhitelistDetails = updateOciWhitelistDetails;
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
         * Copies the callback and retry configuration as well as the data fields. toBuilder copies
         * only the data fields.
         */
        @Override
        public Builder copy(UpdateOciWhitelistRequest o) {
            whitelistId(o.getWhitelistId());
            updateOciWhitelistDetails(o.getUpdateOciWhitelistDetails());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of {@link UpdateOciWhitelistRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link UpdateOciWhitelistRequest}
         */
        @Override
        public UpdateOciWhitelistRequest build() {
            // Order matters. The plain request is built first, then the callback and retry
            // configuration are attached, which buildWithoutInvocationCallback omits.
            UpdateOciWhitelistRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        @Override
        @InternalSdk
        public Builder body$(UpdateOciWhitelistDetails body) {
            // Delegates to the named setter so both entry points set the same field.
            this.updateOciWhitelistDetails(body);
            return this;
        }

        /**
         * Alternative build method that will NOT take into account calls to {@link Builder#invocationCallback(Consumer)}
         * or {@link Builder#retryConfiguration(RetryConfiguration)}.
         *
         * @return instance of {@link UpdateOciWhitelistRequest}.
         */
        public UpdateOciWhitelistRequest buildWithoutInvocationCallback() {
            UpdateOciWhitelistRequest request = new UpdateOciWhitelistRequest();
            // Both values are assigned by reference, so the details object is shared with the
            // builder.
            request.whitelistId = this.whitelistId;
            request.updateOciWhitelistDetails = this.updateOciWhitelistDetails;
            return request;
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public Builder toBuilder() {
        // Callback and retry configuration are not carried over into the new builder.
        return new Builder()
            .whitelistId(whitelistId)
            .updateOciWhitelistDetails(updateOciWhitelistDetails);
    }

    /**
     * Construct a builder for the {@link UpdateOciWhitelistRequest}.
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
        sb.append(",updateOciWhitelistDetails=").append(String.valueOf(updateOciWhitelistDetails));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateOciWhitelistRequest)) {
            return false;
        }
        UpdateOciWhitelistRequest other = (UpdateOciWhitelistRequest) o;
        // Relies on super.equals for the base request state, then compares both fields
        // null-safely.
        return super.equals(o) && Objects.equals(whitelistId, other.whitelistId)
                && Objects.equals(updateOciWhitelistDetails, other.updateOciWhitelistDetails);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Null fields contribute 43. With both fields null the result is (s*59+43)*59+43, where s
        // is super.hashCode().
        int result = super.hashCode();
        result = result * PRIME + (whitelistId == null ? 43 : whitelistId.hashCode());
        result = result * PRIME + (updateOciWhitelistDetails == null ? 43 : updateOciWhitelistDetails.hashCode());
        return result;
    }
}
