package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Constructor parameters follow field declaration order, applianceExportJobId then
 * cutomerTenancyId. buildWithoutInvocationCallback must pass them in that order, because both are
 * Strings and a swap would still compile.
 */
@AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@Getter
public class InitializeIdentityRequest extends BmcRequest {
    private String applianceExportJobId;
    private String cutomerTenancyId;

    public static class Builder {
        /**
         * This is held on the builder only, so Lombok generates no setter for it. The request
         * receives it only through build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public InitializeIdentityRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public InitializeIdentityRequest.Builder copy(InitializeIdentityRequest o) {
            // applianceExportJobId(...) and cutomerTenancyId(...) are the setters Lombok generates
            // on the builder.
            applianceExportJobId(o.getApplianceExportJobId());
            cutomerTenancyId(o.getCutomerTenancyId());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of InitializeIdentityRequest as configured by this builder
         *
         * Note that this method takes calls to {@link InitializeIdentityRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link InitializeIdentityRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of InitializeIdentityRequest
         */
        public InitializeIdentityRequest build() {
            InitializeIdentityRequest request = this.buildWithoutInvocationCallback();
            // Always applied after construction, so no callback on the builder means null on the
            // request.
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        /**
         * Build the instance of InitializeIdentityRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link InitializeIdentityRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link InitializeIdentityRequest.Builder#build} does.
         *
         * @return instance of InitializeIdentityRequest
         */
        public InitializeIdentityRequest buildWithoutInvocationCallback() {
            return new InitializeIdentityRequest(applianceExportJobId, cutomerTenancyId);
        }
    }

    /**
     * Return a new builder for this request object.
     * @return builder object
     */
    public static InitializeIdentityRequest.Builder builder() {
        return new InitializeIdentityRequest.Builder();
    }
}
