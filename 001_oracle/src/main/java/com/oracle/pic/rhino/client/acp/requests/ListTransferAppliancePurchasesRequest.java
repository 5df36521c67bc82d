package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The constructor is package-private, so external callers go through builder(). Its single
 * parameter is tenantId, supplied by buildWithoutInvocationCallback.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class ListTransferAppliancePurchasesRequest extends BmcRequest {
    private String tenantId;

    public static class Builder {
        /**
         * This lives on the builder only and is not a request field, so Lombok creates no setter
         * for it. It is applied only in build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListTransferAppliancePurchasesRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListTransferAppliancePurchasesRequest.Builder copy(ListTransferAppliancePurchasesRequest o) {
            // tenantId(...) is the Lombok-generated builder setter. The copy shares the source
            // request's callback reference.
            tenantId(o.getTenantId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListTransferAppliancePurchasesRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListTransferAppliancePurchasesRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListTransferAppliancePurchasesRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListTransferAppliancePurchasesRequest
         */
        public ListTransferAppliancePurchasesRequest build() {
            ListTransferAppliancePurchasesRequest request = this.buildWithoutInvocationCallback();
            // Applied after construction and unconditionally, so a builder with no callback gives
            // a request whose callback is null.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of ListTransferAppliancePurchasesRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListTransferAppliancePurchasesRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListTransferAppliancePurchasesRequest.Builder#build} does.
         *
         * @return instance of ListTransferAppliancePurchasesRequest
         */
        public ListTransferAppliancePurchasesRequest buildWithoutInvocationCallback() {
            return new ListTransferAppliancePurchasesRequest(tenantId);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static ListTransferAppliancePurchasesRequest.Builder builder() {
        return new ListTransferAppliancePurchasesRequest.Builder();
    }
}
