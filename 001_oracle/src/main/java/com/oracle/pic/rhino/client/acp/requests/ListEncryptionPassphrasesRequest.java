package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor: outside this package, instances come from builder(). Its single
 * argument is transferPackageLabel, passed by buildWithoutInvocationCallback.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class ListEncryptionPassphrasesRequest extends BmcRequest {
    private String transferPackageLabel;

    public static class Builder {
        /**
         * This is builder-only state, so Lombok creates no setter for it. It reaches the request
         * only through build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListEncryptionPassphrasesRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListEncryptionPassphrasesRequest.Builder copy(ListEncryptionPassphrasesRequest o) {
            // transferPackageLabel(...) is the Lombok-generated builder setter. The callback is
            // shared by reference with the source request.
            transferPackageLabel(o.getTransferPackageLabel());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListEncryptionPassphrasesRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListEncryptionPassphrasesRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListEncryptionPassphrasesRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListEncryptionPassphrasesRequest
         */
        public ListEncryptionPassphrasesRequest build() {
            ListEncryptionPassphrasesRequest request = this.buildWithoutInvocationCallback();
            // Applied after construction and unconditionally, so leaving it unset on the builder
            // yields a null callback on the request.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of ListEncryptionPassphrasesRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListEncryptionPassphrasesRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link ListEncryptionPassphrasesRequest.Builder#build} does.
         *
         * @return instance of ListEncryptionPassphrasesRequest
         */
        public ListEncryptionPassphrasesRequest buildWithoutInvocationCallback() {
            return new ListEncryptionPassphrasesRequest(transferPackageLabel);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static ListEncryptionPassphrasesRequest.Builder builder() {
        return new ListEncryptionPassphrasesRequest.Builder();
    }
}
