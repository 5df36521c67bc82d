/*
 * A request holding a single tenant id, produced by a fluent Builder. The Builder also keeps an
 * optional callback on the JAX-RS Invocation.Builder. build() attaches that callback through the
 * BmcRequest base class, while buildWithoutInvocationCallback() makes the request with the tenant
 * id alone.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

public class DeleteTransferApplianceEntitlementRequest extends BmcRequest {
    private String tenantId;

    DeleteTransferApplianceEntitlementRequest(String tenantId) {
        this.tenantId = tenantId;
    }

    public static DeleteTransferApplianceEntitlementRequest.Builder builder() {
        return new DeleteTransferApplianceEntitlementRequest.Builder();
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public static class Builder {
        private String tenantId;
        /**
         * Null by default. build() copies it onto the request unchanged.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public DeleteTransferApplianceEntitlementRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Overwrites this builder's tenant id and callback with o's values.
         */
        public DeleteTransferApplianceEntitlementRequest.Builder copy(DeleteTransferApplianceEntitlementRequest o) {
            this.tenantId(o.getTenantId());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The request is created from the tenant id and the callback is set on it afterwards, so
         * it survives only on this path.
         */
        public DeleteTransferApplianceEntitlementRequest build() {
            DeleteTransferApplianceEntitlementRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Package-private, so builder() is the public entry point.
         */
        Builder() {
        }

        public DeleteTransferApplianceEntitlementRequest.Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        /**
         * The tenant id is passed through unchecked, so null is accepted.
         */
        public DeleteTransferApplianceEntitlementRequest buildWithoutInvocationCallback() {
            return new DeleteTransferApplianceEntitlementRequest(this.tenantId);
        }

        public String toString() {
            return "DeleteTransferApplianceEntitlementRequest.Builder(tenantId=" + this.tenantId + ")";
        }
    }
}
