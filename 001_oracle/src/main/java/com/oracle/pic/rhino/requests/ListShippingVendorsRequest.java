package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * A request with no parameters. Only the invocation callback can differ between instances.
 */
public class ListShippingVendorsRequest extends BmcRequest {

    /**
     * Package-private, so instances come only from the builder.
     */
    ListShippingVendorsRequest() {
    }

    public static ListShippingVendorsRequest.Builder builder() {
        return new ListShippingVendorsRequest.Builder();
    }

    public static class Builder {

        private Consumer<Invocation.Builder> invocationCallback = null;
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListShippingVendorsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListShippingVendorsRequest.Builder copy(ListShippingVendorsRequest o) {
            // The callback is the only state there is to copy.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListShippingVendorsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListShippingVendorsRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link ListShippingVendorsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListShippingVendorsRequest
         */
        public ListShippingVendorsRequest build(){
            // build still matters here, because it is the only path by which the callback set on
            // this builder reaches the request.
            ListShippingVendorsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         * Build the instance of ListShippingVendorsRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListShippingVendorsRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link ListShippingVendorsRequest.Builder#build()} does.
         *
         * This is a convenience method to allow for fluent chaining syntax. However, it is generally
         * preferred to use the {@link ListShippingVendorsRequest.Builder#build()} method to build an instance.
         *
         * @return instance of ListShippingVendorsRequest
         */
        public ListShippingVendorsRequest buildWithoutInvocationCallback(){
            // Each call returns a new instance with no callback set.
            return new ListShippingVendorsRequest();
        }

        @java.lang.Override
        public String toString() {
            return "ListShippingVendorsRequest.Builder()";
        }
    }
}
