/*
 * A request that wraps a single CreateTransferAppliancePurchaseDetails value, assembled by a
 * fluent Builder. Besides the details, the Builder holds an optional callback that gets the JAX-RS
 * Invocation.Builder. build() passes that callback to the request through the BmcRequest base
 * class; buildWithoutInvocationCallback() skips it and yields a request with only the details.
 */
package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.CreateTransferAppliancePurchaseDetails;

public class CreateTransferAppliancePurchaseRequest extends BmcRequest {
    private CreateTransferAppliancePurchaseDetails createTransferAppliancePurchaseDetails;

    CreateTransferAppliancePurchaseRequest(CreateTransferAppliancePurchaseDetails createTransferAppliancePurchaseDetails) {
        this.createTransferAppliancePurchaseDetails = createTransferAppliancePurchaseDetails;
    }

    public static CreateTransferAppliancePurchaseRequest.Builder builder() {
        return new CreateTransferAppliancePurchaseRequest.Builder();
    }

    public CreateTransferAppliancePurchaseDetails getCreateTransferAppliancePurchaseDetails() {
        return this.createTransferAppliancePurchaseDetails;
    }

    public static class Builder {
        private CreateTransferAppliancePurchaseDetails createTransferAppliancePurchaseDetails;
        /**
         * Null until set through invocationCallback(...) or copy(...). build() sets the stored
         * value on the request without checking it.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;

        public CreateTransferAppliancePurchaseRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Takes both the details and the callback from o, replacing what this builder held.
         */
        public CreateTransferAppliancePurchaseRequest.Builder copy(CreateTransferAppliancePurchaseRequest o) {
            this.createTransferAppliancePurchaseDetails(o.getCreateTransferAppliancePurchaseDetails());
            this.invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The callback is applied after the request exists, since the constructor accepts only the
         * details. Using buildWithoutInvocationCallback() instead drops it.
         */
        public CreateTransferAppliancePurchaseRequest build() {
            CreateTransferAppliancePurchaseRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Not public, so code outside the package starts with builder().
         */
        Builder() {
        }

        public CreateTransferAppliancePurchaseRequest.Builder createTransferAppliancePurchaseDetails(CreateTransferAppliancePurchaseDetails createTransferAppliancePurchaseDetails) {
            this.createTransferAppliancePurchaseDetails = createTransferAppliancePurchaseDetails;
            return this;
        }

        /**
         * No checks here; a null details value is carried into the request.
         */
        public CreateTransferAppliancePurchaseRequest buildWithoutInvocationCallback() {
            return new CreateTransferAppliancePurchaseRequest(this.createTransferAppliancePurchaseDetails);
        }

        /**
         * Prints only the details, not the callback.
         */
        public String toString() {
            return "CreateTransferAppliancePurchaseRequest.Builder(createTransferAppliancePurchaseDetails=" + this.createTransferAppliancePurchaseDetails + ")";
        }
    }
}
