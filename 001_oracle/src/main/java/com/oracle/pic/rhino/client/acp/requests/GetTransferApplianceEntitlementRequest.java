package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The constructor is package-private, so code outside this package creates instances through
 * builder(). Its single parameter comes from the tenantId field, which
 * buildWithoutInvocationCallback passes in.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class GetTransferApplianceEntitlementRequest extends BmcRequest {
    private String tenantId;

    public static class Builder {
        /**
         * This value is kept only on the builder and is not a request field, so Lombok generates
         * no setter for it. It reaches the request only through build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetTransferApplianceEntitlementRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public GetTransferApplianceEntitlementRequest.Builder copy(GetTransferApplianceEntitlementRequest o) {
            // tenantId(...) is the setter Lombok generates on this builder. The copy receives the
            // same callback reference as the source request.
            tenantId(o.getTenantId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetTransferApplianceEntitlementRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferApplianceEntitlementRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetTransferApplianceEntitlementRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of GetTransferApplianceEntitlementRequest
         */
        public GetTransferApplianceEntitlementRequest build() {
            GetTransferApplianceEntitlementRequest request = this.buildWithoutInvocationCallback();
            // This is set after construction and always overwrites. If invocationCallback was
            // never called, the built request carries a null callback.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of GetTransferApplianceEntitlementRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link GetTransferApplianceEntitlementRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetTransferApplianceEntitlementRequest.Builder#build} does.
         *
         * @return instance of GetTransferApplianceEntitlementRequest
         */
        public GetTransferApplianceEntitlementRequest buildWithoutInvocationCallback() {
            return new GetTransferApplianceEntitlementRequest(tenantId);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static GetTransferApplianceEntitlementRequest.Builder builder() {
        return new GetTransferApplianceEntitlementRequest.Builder();
    }
}
