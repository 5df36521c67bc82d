/*
 * Bundles an order id and a purchase update body into a BmcRequest for one update call. Lombok
 * fills the two fields, and build then copies the builder's callback onto the finished object
 * through the inherited setter.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.UpdateTransferAppliancePurchaseDetails;

import javax.ws.rs.client.Invocation;

@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class UpdateTransferAppliancePurchaseRequest extends BmcRequest {
    /**
     * Kept as given: the builder performs no check, so an id that is never set stays null.
     */
    private String orderId;
    private UpdateTransferAppliancePurchaseDetails updateTransferAppliancePurchaseDetails;

    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Calling copy and then build yields a second request with the same order id, body and
         * callback as o.
         */
        public Builder copy(UpdateTransferAppliancePurchaseRequest o) {
            orderId(o.getOrderId());
            updateTransferAppliancePurchaseDetails(o.getUpdateTransferAppliancePurchaseDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public UpdateTransferAppliancePurchaseRequest build() {
            UpdateTransferAppliancePurchaseRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }
    }
}
