package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.AddIndexDetails;

import javax.ws.rs.client.Invocation;

/**
 * buildWithoutInvocationCallback is Lombok's generated build. build() wraps it so the callback set
 * on this builder reaches the request.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class SubmitAddIndexRequest extends BmcRequest {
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
     * AddIndexDetails for the bucket
     */
    private AddIndexDetails addIndexDetails;

    /**
     * Lombok's builder invokes this constructor with fields in declaration order. The three String
     * parameters must stay aligned with the fields, since a mismatch would still compile and swap
     * values.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "bucket", "addIndexDetails" })
    SubmitAddIndexRequest(String compartmentId, String storeName, String bucket, AddIndexDetails addIndexDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.addIndexDetails = addIndexDetails;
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
        public Builder copy(SubmitAddIndexRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            addIndexDetails(o.getAddIndexDetails());
            // Copying the callback means copy(o).build() yields a request with the same callback
            // as o.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SubmitAddIndexRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SubmitAddIndexRequest
         */
        public SubmitAddIndexRequest build() {
            SubmitAddIndexRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This is null by default, and build() passes that null on unchanged.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
