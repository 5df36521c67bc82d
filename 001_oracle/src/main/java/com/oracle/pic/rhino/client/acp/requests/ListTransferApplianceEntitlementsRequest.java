package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor: outside this package, use builder(). Its only argument is status,
 * passed by buildWithoutInvocationCallback.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class ListTransferApplianceEntitlementsRequest extends BmcRequest {
    /**
     * This is a free-form String and not an enum, so the builder accepts any value without
     * checking it.
     */
    private String status;

    public static class Builder {
        /**
         * This is builder-only state with no matching request field, so Lombok generates no setter
         * for it.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListTransferApplianceEntitlementsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListTransferApplianceEntitlementsRequest.Builder copy(ListTransferApplianceEntitlementsRequest o) {
            // status(...) is the setter Lombok generates on the builder. The callback is carried
            // over by reference.
            status(o.getStatus());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListTransferApplianceEntitlementsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListTransferApplianceEntitlementsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListTransferApplianceEntitlementsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListTransferApplianceEntitlementsRequest
         */
        public ListTransferApplianceEntitlementsRequest build() {
            ListTransferApplianceEntitlementsRequest request = this.buildWithoutInvocationCallback();
            // Set after construction and always overwritten, so an unset builder callback leaves
            // null on the request.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of ListTransferApplianceEntitlementsRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListTransferApplianceEntitlementsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListTransferApplianceEntitlementsRequest.Builder#build} does.
         *
         * @return instance of ListTransferApplianceEntitlementsRequest
         */
        public ListTransferApplianceEntitlementsRequest buildWithoutInvocationCallback() {
            return new ListTransferApplianceEntitlementsRequest(status);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static ListTransferApplianceEntitlementsRequest.Builder builder() {
        return new ListTransferApplianceEntitlementsRequest.Builder();
    }
}
