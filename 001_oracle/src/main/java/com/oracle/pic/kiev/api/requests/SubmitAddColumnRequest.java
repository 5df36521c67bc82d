package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.AddColumnDetails;

import javax.ws.rs.client.Invocation;

/**
 * The Lombok build method is renamed. build() below calls it and then attaches the invocation
 * callback, which the generated method does not handle.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class SubmitAddColumnRequest extends BmcRequest {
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
     * AddColumnDetails for the bucket
     */
    private AddColumnDetails addColumnDetails;

    /**
     * The generated builder calls this constructor with the fields in declaration order. Since
     * compartmentId, storeName and bucket are all Strings, a reordering would compile yet mix them
     * up.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "bucket", "addColumnDetails" })
    SubmitAddColumnRequest(String compartmentId, String storeName, String bucket, AddColumnDetails addColumnDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.addColumnDetails = addColumnDetails;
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
        public Builder copy(SubmitAddColumnRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            addColumnDetails(o.getAddColumnDetails());
            // The callback is included in the copy, so only buildWithoutInvocationCallback() loses
            // it.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of SubmitAddColumnRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of SubmitAddColumnRequest
         */
        public SubmitAddColumnRequest build() {
            SubmitAddColumnRequest request = buildWithoutInvocationCallback();
            // The callback is set after construction because the constructor takes no callback
            // parameter.
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This remains null until invocationCallback is called.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
