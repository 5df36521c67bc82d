package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.CreateBucketDetails;

import javax.ws.rs.client.Invocation;

/**
 * Lombok's build is renamed so build() can wrap it. The generated method alone leaves the
 * invocation callback unset.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class SubmitCreateBucketRequest extends BmcRequest {
    /**
     * compartmentId
     */
    private String compartmentId;

    /**
     * store name
     */
    private String storeName;

    /**
     * CreateBucketDetails for the bucket
     */
    private CreateBucketDetails createBucketDetails;

    /**
     * Lombok's builder calls this constructor with the fields in declaration order. The two String
     * parameters must match that order, or compartment and store values swap without a compile
     * error.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "createBucketDetails" })
    SubmitCreateBucketRequest(String compartmentId, String storeName, CreateBucketDetails createBucketDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.createBucketDetails = createBucketDetails;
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
        public Builder copy(SubmitCreateBucketRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            createBucketDetails(o.getCreateBucketDetails());
            // With the callback carried over, copy(o).build() reproduces o including its callback.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SubmitCreateBucketRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SubmitCreateBucketRequest
         */
        public SubmitCreateBucketRequest build() {
            SubmitCreateBucketRequest request = buildWithoutInvocationCallback();
            // The callback is set after construction because the constructor has no parameter for
            // it.
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This defaults to null until invocationCallback is called.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
