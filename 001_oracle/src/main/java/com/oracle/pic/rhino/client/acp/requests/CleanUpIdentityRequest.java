/*
 * A request that carries only an appliance export job id, made through a fluent Builder. The
 * Builder also holds an optional callback on the JAX-RS Invocation.Builder. build() attaches that
 * callback through the BmcRequest base class, and buildWithoutInvocationCallback() does not.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

public class CleanUpIdentityRequest extends BmcRequest {
    private String applianceExportJobId;

    CleanUpIdentityRequest(String applianceExportJobId) {
        this.applianceExportJobId = applianceExportJobId;
    }

    public static CleanUpIdentityRequest.Builder builder() {
        return new CleanUpIdentityRequest.Builder();
    }

    public String getApplianceExportJobId() {
        return this.applianceExportJobId;
    }

    public static class Builder {
        private String applianceExportJobId;
        /**
         * Null by default. build() copies whatever is stored here onto the request.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public CleanUpIdentityRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces this builder's job id and callback with o's.
         */
        public CleanUpIdentityRequest.Builder copy(CleanUpIdentityRequest o) {
            this.applianceExportJobId(o.getApplianceExportJobId());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Attaches the callback after construction, because the request constructor takes only the
         * job id.
         */
        public CleanUpIdentityRequest build() {
            CleanUpIdentityRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Package-private, so other packages reach this builder through the static builder().
         */
        Builder() {
        }

        public CleanUpIdentityRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }

        /**
         * The job id is not checked, so null passes straight into the request.
         */
        public CleanUpIdentityRequest buildWithoutInvocationCallback() {
            return new CleanUpIdentityRequest(this.applianceExportJobId);
        }

        public String toString() {
            return "CleanUpIdentityRequest.Builder(applianceExportJobId=" + this.applianceExportJobId + ")";
        }
    }
}
