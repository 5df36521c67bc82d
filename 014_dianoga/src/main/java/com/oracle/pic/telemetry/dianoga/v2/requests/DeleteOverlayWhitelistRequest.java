package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Request to delete an overlay whitelist by id; it carries no body, hence Void.
 */
public class DeleteOverlayWhitelistRequest extends BmcRequest<Void> {
    /**
     * Id of the whitelist.
     *
     */
    private String whitelistId;
    
    public String getWhitelistId() {
        return whitelistId;
    }
    
    /**
     * Builder class for {@link DeleteOverlayWhitelistRequest}.
     */
    public static class Builder implements BmcRequest.Builder<DeleteOverlayWhitelistRequest, Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        
        private String whitelistId = null;
        public DeleteOverlayWhitelistRequest.Builder whitelistId(String whitelistId) {
            this.whitelistId = whitelistId;
            return this;
        }
        
        
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public DeleteOverlayWhitelistRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        
        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public DeleteOverlayWhitelistRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
        
        @Override
        public DeleteOverlayWhitelistRequest.Builder copy(DeleteOverlayWhitelistRequest o) {
            // Copies the callback and retry configuration too, which toBuilder leaves out.
            whitelistId(o.getWhitelistId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }
        
        /**
         * Build the instance of {@link DeleteOverlayWhitelistRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link DeleteOverlayWhitelistRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link DeleteOverlayWhitelistRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link DeleteOverlayWhitelistRequest}
         */
        @Override
        public DeleteOverlayWhitelistRequest build() {
            // The callback and retry configuration are applied after the id is set, and may be
            // null.
            DeleteOverlayWhitelistRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }
        
        /**
         * Alternative build method that provides access to the internal request object without having
         * to explicitly pass in or set an invocation callback.
         *
         * @return instance of {@link DeleteOverlayWhitelistRequest}
         */
        public DeleteOverlayWhitelistRequest buildWithoutInvocationCallback() {
            // The id is taken as given; a null or empty id is not rejected here.
            DeleteOverlayWhitelistRequest request = new DeleteOverlayWhitelistRequest();
            request.whitelistId = whitelistId;
            return request;
        }
    }
    
    /**
     * Return a new builder for the request, pre-populated from the current request.
     * @return a new builder
     */
    public DeleteOverlayWhitelistRequest.Builder toBuilder() {
        // The returned builder has no callback or retry configuration; only the id is pre-filled.
        return new DeleteOverlayWhitelistRequest.Builder().whitelistId(whitelistId);
    }
    
    /**
     * Return a new builder for the request
     * @return a new builder
     */
    public static DeleteOverlayWhitelistRequest.Builder builder() {
        return new DeleteOverlayWhitelistRequest.Builder();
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
        if (!(o instanceof DeleteOverlayWhitelistRequest)) {
            return false;
        }
        DeleteOverlayWhitelistRequest other = (DeleteOverlayWhitelistRequest) o;
        // The base class state must match as well as the id for two requests to be equal.
        return super.equals(o)
            && Objects.equals(this.whitelistId, other.whitelistId);
    }
    
    @Override
    public int hashCode() {
        // Same scheme as equals: base hash times 59 plus the id hash, or plus 43 when the id is
        // null.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.whitelistId == null ? 43 : this.whitelistId.hashCode());
        return result;
    }
}
