package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * The generated build method is renamed. build() calls it and then sets the invocation callback.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class SubmitDropBucketRequest extends BmcRequest {
    /**
     * compartmentId
     */
    private String compartmentId;

    /**
     * store name
     */
    private String storeName;

    /**
     * bucket name
     */
    private String bucket;

    /**
     * All three parameters are Strings passed by the builder in field declaration order.
     * Reordering fields or parameters compiles but swaps compartment, store and bucket values.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "bucket" })
    SubmitDropBucketRequest(String compartmentId, String storeName, String bucket) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
    }

    public static class Builder {
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(SubmitDropBucketRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            // Copying the callback keeps it when the copy is finished with build().
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SubmitDropBucketRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SubmitDropBucketRequest
         */
        public SubmitDropBucketRequest build() {
            SubmitDropBucketRequest request = buildWithoutInvocationCallback();
            // The callback is applied after construction, since it is not a constructor argument.
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This stays null unless invocationCallback is called.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
