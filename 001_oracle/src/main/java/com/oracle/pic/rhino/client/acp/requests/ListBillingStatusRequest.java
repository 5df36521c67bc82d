package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;

/**
 * This request has no fields, so the generated constructor takes no arguments. Only the invocation
 * callback can be set on it.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class ListBillingStatusRequest extends BmcRequest {
    public static class Builder {
        /**
         * This is kept on the builder only and has no matching request field. build() is what
         * attaches it to the request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListBillingStatusRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListBillingStatusRequest.Builder copy(ListBillingStatusRequest o) {
            // With no request fields, copying carries over just the callback, by reference.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListBillingStatusRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListBillingStatusRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListBillingStatusRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListBillingStatusRequest
         */
        public ListBillingStatusRequest build() {
            ListBillingStatusRequest request = this.buildWithoutInvocationCallback();
            // Set after construction and always overwritten, so a builder without a callback
            // produces a request whose callback is null.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of ListBillingStatusRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListBillingStatusRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListBillingStatusRequest.Builder#build} does.
         *
         * @return instance of ListBillingStatusRequest
         */
        public ListBillingStatusRequest buildWithoutInvocationCallback() {
            return new ListBillingStatusRequest();
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static ListBillingStatusRequest.Builder builder() {
        return new ListBillingStatusRequest.Builder();
    }
}
