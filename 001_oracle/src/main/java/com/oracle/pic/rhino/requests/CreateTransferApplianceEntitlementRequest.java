/*
 * Carries the details, retry token and request id for creating an appliance entitlement, built by
 * a Lombok builder whose hand-written part adds the invocation callback that BmcRequest holds.
 */
package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.model.CreateTransferApplianceEntitlementDetails;

import javax.ws.rs.client.Invocation;

/**
 * Creates an appliance entitlement.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class CreateTransferApplianceEntitlementRequest extends BmcRequest {

    /**
     * The new entitlement.
     */
    private CreateTransferApplianceEntitlementDetails createTransferApplianceEntitlementDetails;

    /**
     * Makes a retried create safe.
     */
    private String opcRetryToken;

    /**
     * The client request ID for tracing.
     */
    private String opcRequestId;

    public static class Builder {
        /**
         * Not a field of the request, so Lombok makes no setter for it; it defaults to null.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * The copy keeps the same opcRetryToken and shares the details object by reference, so
         * call opcRetryToken again if the copy must not carry the same token.
         */
        public Builder copy(CreateTransferApplianceEntitlementRequest o) {
            createTransferApplianceEntitlementDetails(o.getCreateTransferApplianceEntitlementDetails());
            opcRetryToken(o.getOpcRetryToken());
            opcRequestId(o.getOpcRequestId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CreateTransferApplianceEntitlementRequest build() {
            // Builds from the Lombok fields first, then sets the callback on the finished request.
            CreateTransferApplianceEntitlementRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }
    }
}
