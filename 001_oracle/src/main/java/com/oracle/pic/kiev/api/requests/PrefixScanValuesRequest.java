/*
 * Builds a request for scanning the values in one bucket by key prefix, carrying a compartment id,
 * a store name, a bucket and a PrefixScanRequest body. A caller starts with builder(), sets fields
 * through the chained setters, and finishes with build(). build() first creates the request
 * through buildWithoutInvocationCallback() and then sets the builder's invocation callback on it.
 * copy() loads an existing request into a builder, so the scan can be repeated with a different
 * value in one field. Nothing is checked for null or emptiness.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.PrefixScanRequest;

import javax.ws.rs.client.Invocation;

public class PrefixScanValuesRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;
    /**
     * Holds the scan settings, stored by reference and never examined by this class.
     */
    private PrefixScanRequest prefixScanRequest;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "bucket", "prefixScanRequest"})
    PrefixScanValuesRequest(String compartmentId, String storeName, String bucket, PrefixScanRequest prefixScanRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.prefixScanRequest = prefixScanRequest;
    }

    public static PrefixScanValuesRequest.Builder builder() {
        return new PrefixScanValuesRequest.Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getBucket() {
        return bucket;
    }

    public PrefixScanRequest getPrefixScanRequest() {
        return prefixScanRequest;
    }

    /**
     * Stores each value in its own field. A request only sees the values that were present when
     * build() was called.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        private PrefixScanRequest prefixScanRequest;

        /**
         * Null until set, and passed through by build() either way.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public PrefixScanValuesRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Overwrites every field of this builder, the callback included, with the values read from
         * o. Both requests then share the same PrefixScanRequest object.
         */
        public PrefixScanValuesRequest.Builder copy(PrefixScanValuesRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            prefixScanRequest(o.getPrefixScanRequest());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * The callback is attached only after the request exists, because the constructor has no
         * parameter for it.
         */
        public PrefixScanValuesRequest build() {
            PrefixScanValuesRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public PrefixScanValuesRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public PrefixScanValuesRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public PrefixScanValuesRequest.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public PrefixScanValuesRequest.Builder prefixScanRequest(PrefixScanRequest prefixScanRequest) {
            this.prefixScanRequest = prefixScanRequest;
            return this;
        }

        /**
         * Does not apply this builder's callback to the request.
         */
        public PrefixScanValuesRequest buildWithoutInvocationCallback() {
            return new PrefixScanValuesRequest(compartmentId, storeName, bucket, prefixScanRequest);
        }

        /**
         * The invocation callback is not included in this text.
         */
        public String toString() {
            return "PrefixScanValuesRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", bucket=" + this.bucket + ", prefixScanRequest=" + this.prefixScanRequest + ")";
        }
    }
}
