package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.ObjectStorageUploadConfig;

import javax.ws.rs.client.Invocation;

/**
 * Lombok fills this Builder with a setter per field and adds an all-args constructor whose
 * parameters follow the field declaration order.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class SetObjectStorageUploadConfigRequest extends BmcRequest {
    private ObjectStorageUploadConfig uploadConfig;
    /**
     * A string containing the appliance serial ID
     *
     */
    private String xaSerialId;
    private String xaAuth;
    public static class Builder {
        /**
         * Kept on the builder rather than as a field, because it belongs to the BmcRequest base
         * and is attached only after construction.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         */
        public Builder invocationCallback(
                Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(SetObjectStorageUploadConfigRequest o) {
            // Shallow copy: the upload config object is shared with the source request, and its
            // invocation callback is carried over too.
            uploadConfig(o.getUploadConfig());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SetObjectStorageUploadConfigRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SetObjectStorageUploadConfigRequest
         */
        public SetObjectStorageUploadConfigRequest build() {
            SetObjectStorageUploadConfigRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * Build the instance of SetObjectStorageUploadConfigRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#build()} does.
         *
         * @return instance of SetObjectStorageUploadConfigRequest
         */
        public SetObjectStorageUploadConfigRequest buildWithoutInvocationCallback() {
            // Arguments must stay in field declaration order; both strings share a type, so
            // reordering fields would silently swap serial ID and auth.
            return new SetObjectStorageUploadConfigRequest(uploadConfig, xaSerialId, xaAuth);
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();

    }

}
