package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Request to delete a whitelist by its id; it has no body, hence the Void type parameter.
 */
public class DeleteOciWhitelistRequest extends BmcRequest<Void> {
    /**
     * Id of the whitelist.
     *
     */
    private String whitelistId;
    
    public String getWhitelistId() {
        return whitelistId;
    }
    
    /**
     * Builder class for {@link DeleteOciWhitelistRequest}.
     */
    public static class Builder implements BmcRequest.Builder<DeleteOciWhitelistRequest, Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        
        private String whitelistId = null;
        public DeleteOciWhitelistRequest.Builder whitelistId(String whitelistId) {
            this.whitelistId = whitelistId;
            return this;
        }
        
        
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public DeleteOciWhitelistRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        
        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public DeleteOciWhitelistRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
        
        @Override
        public DeleteOciWhitelistRequest.Builder copy(DeleteOciWhitelistRequest o) {
            // Unlike toBuilder, this also copies the invocation callback and retry configuration
            // from the source request.
            whitelistId(o.getWhitelistId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }
        
        /**
         * Build the instance of {@link DeleteOciWhitelistRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link DeleteOciWhitelistRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link DeleteOciWhitelistRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link DeleteOciWhitelistRequest}
         */
        @Override
        public DeleteOciWhitelistRequest build() {
            // The id is set first, then callback and retry configuration, either of which may stay
            // null.
            DeleteOciWhitelistRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }
        
        /**
         * Alternative build method that provides access to the internal request object without having
         * to explicitly pass in or set an invocation callback.
         *
         * @return instance of {@link DeleteOciWhitelistRequest}
         */
        public DeleteOciWhitelistRequest buildWithoutInvocationCallback() {
            // No check is made that whitelistId is set; a null id passes through unchanged.
            DeleteOciWhitelistRequest request = new DeleteOciWhitelistRequest();
            request.whitelistId = whitelistId;
            return request;
        }
    }
    
    /**
     * Return a new builder for the request, pre-populated from the current request.
     * @return a new builder
     */
    public DeleteOciWhitelistRequest.Builder toBuilder() {
        // Only whitelistId is carried over; callback and retry configuration start empty in the
        // new builder.
        return new DeleteOciWhitelistRequest.Builder().whitelistId(whitelistId);
    }
    
    /**
     * Return a new builder for the request
     * @return a new builder
     */
    public static DeleteOciWhitelistRequest.Builder builder() {
        return new DeleteOciWhitelistRequest.Builder();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
            sb.append("super=").append(super.toString());
        sb.append(",whitelistId=").append(String.valueOf(this.whitelistId));
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeleteOciWhitelistRequest)) {
            return false;
        }
        DeleteOciWhitelistRequest other = (DeleteOciWhitelistRequest) o;
        // Equality also requires the base class state to match, not just the id.
        return super.equals(o)
            && Objects.equals(this.whitelistId, other.whitelistId);
    }
    
    @Override
    public int hashCode() {
        // A null id hashes as 43, so a null id and an id whose hash happens to be 43 fold in the
        // same way.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.whitelistId == null ? 43 : this.whitelistId.hashCode());
        return result;
    }
}
