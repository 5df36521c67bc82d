package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Request to fetch one whitelist by id; it has no body, hence Void.
 */
public class GetOciWhitelistRequest extends BmcRequest<Void> {
    /**
     * Id of the whitelist.
     *
     */
    private String whitelistId;
    
    public String getWhitelistId() {
        return whitelistId;
    }
    
    /**
     * Builder class for {@link GetOciWhitelistRequest}.
     */
    public static class Builder implements BmcRequest.Builder<GetOciWhitelistRequest, Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        
        private String whitelistId = null;
        public GetOciWhitelistRequest.Builder whitelistId(String whitelistId) {
            this.whitelistId = whitelistId;
            return this;
        }
        
        
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetOciWhitelistRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        
        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public GetOciWhitelistRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
        
        @Override
        public GetOciWhitelistRequest.Builder copy(GetOciWhitelistRequest o) {
            // Also copies the invocation callback and retry configuration, which toBuilder omits.
            whitelistId(o.getWhitelistId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }
        
        /**
         * Build the instance of {@link GetOciWhitelistRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link GetOciWhitelistRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetOciWhitelistRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link GetOciWhitelistRequest}
         */
        @Override
        public GetOciWhitelistRequest build() {
            // The id is set first, then the callback and retry configuration, which may each be
            // null.
            GetOciWhitelistRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }
        
        /**
         * Alternative build method that provides access to the internal request object without having
         * to explicitly pass in or set an invocation callback.
         *
         * @return instance of {@link GetOciWhitelistRequest}
         */
        public GetOciWhitelistRequest buildWithoutInvocationCallback() {
            // No check is made that the id is present; null passes through unchanged.
            GetOciWhitelistRequest request = new GetOciWhitelistRequest();
            request.whitelistId = whitelistId;
            return request;
        }
    }
    
    /**
     * Return a new builder for the request, pre-populated from the current request.
     * @return a new builder
     */
    public GetOciWhitelistRequest.Builder toBuilder() {
        // Only the id is pre-filled; callback and retry configuration must be set again on the
        // returned builder.
        return new GetOciWhitelistRequest.Builder().whitelistId(whitelistId);
    }
    
    /**
     * Return a new builder for the request
     * @return a new builder
     */
    public static GetOciWhitelistRequest.Builder builder() {
        return new GetOciWhitelistRequest.Builder();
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
        if (!(o instanceof GetOciWhitelistRequest)) {
            return false;
        }
        GetOciWhitelistRequest other = (GetOciWhitelistRequest) o;
        // Base class equality is required in addition to a matching id.
        return super.equals(o)
            && Objects.equals(this.whitelistId, other.whitelistId);
    }
    
    @Override
    public int hashCode() {
        // The base hash is multiplied by 59 and the id hash is added, or 43 when the id is null.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.whitelistId == null ? 43 : this.whitelistId.hashCode());
        return result;
    }
}
