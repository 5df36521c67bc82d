package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.ScanRequest;

import javax.ws.rs.client.Invocation;

/**
 * The generated build method is renamed so that build() can add the invocation callback, which
 * that method leaves unset.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ScanValuesRequest extends BmcRequest {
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
     * ScanRequest object wrapping input to scan values
     */
    private ScanRequest scanRequest;

    /**
     * The builder passes fields positionally in declaration order. The three String parameters
     * must keep the field order, or compartment, store and bucket values get silently swapped.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "bucket", "scanRequest" })
    ScanValuesRequest(String compartmentId, String storeName, String bucket, ScanRequest scanRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.scanRequest = scanRequest;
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
        public Builder copy(ScanValuesRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            scanRequest(o.getScanRequest());
            // Copying the callback lets a copied builder reproduce the original request through
            // build().
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ScanValuesRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ScanValuesRequest
         */
        public ScanValuesRequest build() {
            ScanValuesRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This defaults to null, so build() without a prior invocationCallback call sets a null
         * callback.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
