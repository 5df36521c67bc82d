package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor: callers outside this package go through builder(). Its only
 * argument is orderId, which buildWithoutInvocationCallback supplies.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class GetTransferAppliancePurchaseRequest extends BmcRequest {
    private String orderId;

    public static class Builder {
        /**
         * This lives on the builder only, so Lombok creates no setter for it. The request gets it
         * from build() and never from buildWithoutInvocationCallback().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetTransferAppliancePurchaseRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public GetTransferAppliancePurchaseRequest.Builder copy(GetTransferAppliancePurchaseRequest o) {
            // orderId(...) is the Lombok-generated builder setter. The callback is copied by
            // reference, not duplicated.
            orderId(o.getOrderId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetTransferAppliancePurchaseRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferAppliancePurchaseRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetTransferAppliancePurchaseRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of GetTransferAppliancePurchaseRequest
         */
        public GetTransferAppliancePurchaseRequest build() {
            GetTransferAppliancePurchaseRequest request = this.buildWithoutInvocationCallback();
            // Assigned after the request exists and unconditionally, so an unset builder callback
            // leaves null on the request.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of GetTransferAppliancePurchaseRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link GetTransferAppliancePurchaseRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetTransferAppliancePurchaseRequest.Builder#build} does.
         *
         * @return instance of GetTransferAppliancePurchaseRequest
         */
        public GetTransferAppliancePurchaseRequest buildWithoutInvocationCallback() {
            return new GetTransferAppliancePurchaseRequest(orderId);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static GetTransferAppliancePurchaseRequest.Builder builder() {
        return new GetTransferAppliancePurchaseRequest.Builder();
    }
}
