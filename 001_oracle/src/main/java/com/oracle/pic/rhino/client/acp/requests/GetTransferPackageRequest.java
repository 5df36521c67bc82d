package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;

/**
 * This request declares no fields, so the generated constructor takes no arguments. The invocation
 * callback is the only thing a builder can set on it.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class GetTransferPackageRequest extends BmcRequest {
    public static class Builder {
        /**
         * This is builder-only state with no matching request field. It is applied to the request
         * in build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetTransferPackageRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public GetTransferPackageRequest.Builder copy(GetTransferPackageRequest o) {
            // With no request fields to copy, only the invocation callback is carried over, by
            // reference.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetTransferPackageRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferPackageRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetTransferPackageRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of GetTransferPackageRequest
         */
        public GetTransferPackageRequest build() {
            GetTransferPackageRequest request = this.buildWithoutInvocationCallback();
            // Always overwrites after construction. A builder whose callback was never set
            // produces a request with a null callback.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of GetTransferPackageRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link GetTransferPackageRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetTransferPackageRequest.Builder#build} does.
         *
         * @return instance of GetTransferPackageRequest
         */
        public GetTransferPackageRequest buildWithoutInvocationCallback() {
            return new GetTransferPackageRequest();
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static GetTransferPackageRequest.Builder builder() {
        return new GetTransferPackageRequest.Builder();
    }
}
