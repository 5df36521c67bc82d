/*
 * Wraps a tenant id and an entitlement update body in a BmcRequest. Callers set values through the
 * Lombok builder and may add an invocation callback, then call build, which creates the request
 * and attaches the callback.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferApplianceEntitlementDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferApplianceEntitlementRequest extends BmcRequest {
    private String tenantId;
    private UpdateTransferApplianceEntitlementDetails updateTransferApplianceEntitlementDetails;

    public static class Builder {
        /**
         * Stays null unless invocationCallback is called, and in that case build passes null to
         * the request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Starts from o's tenant id, body and callback; later setter calls on this builder
         * override them.
         */
        public Builder copy(UpdateTransferApplianceEntitlementRequest o) {
            tenantId(o.getTenantId());
            updateTransferApplianceEntitlementDetails(o.getUpdateTransferApplianceEntitlementDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferApplianceEntitlementRequest build() {
            UpdateTransferApplianceEntitlementRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
