/*
 * Describes a request for a single overlay whitelist, identified by whitelistId alone. A Builder
 * holds the id plus an optional invocation callback and retry configuration. build() creates the
 * request with the id and then attaches the other two through BmcRequest's setters, after which
 * the id can only change by building a new request.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for one overlay whitelist.
 */
@lombok.Getter
public class GetOverlayWhitelistRequest extends BmcRequest<Void> {
    /**
     * A null id is accepted; no check on it happens in this class.
     */
    private String whitelistId;

    public static class Builder implements BmcRequest.Builder<GetOverlayWhitelistRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String whitelistId = null;

        public Builder whitelistId(String whitelistId) {
            this.whitelistId = whitelistId;
            return this;
        }

        public Builder invocationCallback(com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(com.oracle.bmc.retrier.RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Replaces the builder's id, callback and retry configuration with o's, even where o's are
         * null.
         */
        @Override
        public Builder copy(GetOverlayWhitelistRequest o) {
            whitelistId(o.getWhitelistId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public GetOverlayWhitelistRequest build() {
            GetOverlayWhitelistRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Sets only the id; a request built this way gets no callback or retry configuration from
         * this builder.
         */
        public GetOverlayWhitelistRequest buildWithoutInvocationCallback() {
            GetOverlayWhitelistRequest __instance__ = new GetOverlayWhitelistRequest();
            __instance__.whitelistId = whitelistId;
            return __instance__;
        }
    }

    /**
     * Copies the id alone, so the callback and retry configuration are not carried over.
     */
    public Builder toBuilder() {
        return new Builder()
                .whitelistId(whitelistId);
    }

    public static Builder builder() {
        return new Builder();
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
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetOverlayWhitelistRequest)) {
            return false;
        }
        GetOverlayWhitelistRequest other = (GetOverlayWhitelistRequest) o;
        // The ids are compared with Objects.equals, so two requests with null ids match if the
        // base class agrees.
        return super.equals(o)
                && Objects.equals(this.whitelistId, other.whitelistId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Same scheme as the other requests: base hash b times 59, plus the id's hash, or plus 43
        // when the id is null.
        result = result * PRIME + (this.whitelistId == null ? 43 : this.whitelistId.hashCode());
        return result;
    }
}
