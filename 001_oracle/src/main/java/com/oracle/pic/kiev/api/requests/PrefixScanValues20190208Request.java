/*
 * Builds a request for a prefix scan over the values in one bucket, carrying a compartment id, a
 * store name, a bucket and a PrefixScanRequest body. It holds the same fields and body type as
 * PrefixScanValuesRequest, but it is a separate class with its own Builder, so the two types are
 * not interchangeable. Callers go through builder() and the chained setters and finish with
 * build(). build() creates the request and then attaches the invocation callback. copy() fills a
 * builder from an existing request of this same class.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.PrefixScanRequest;

import javax.ws.rs.client.Invocation;

public class PrefixScanValues20190208Request extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;
    /**
     * The scan parameters, stored by reference and never read by this class.
     */
    private PrefixScanRequest prefixScanRequest;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "bucket", "prefixScanRequest"})
    PrefixScanValues20190208Request(String compartmentId, String storeName, String bucket, PrefixScanRequest prefixScanRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.prefixScanRequest = prefixScanRequest;
    }

    public static PrefixScanValues20190208Request.Builder builder() {
        return new PrefixScanValues20190208Request.Builder();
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
     * Holds pending values until build time. The values are only read when build() or
     * buildWithoutInvocationCallback() runs.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        private PrefixScanRequest prefixScanRequest;

        /**
         * Null unless invocationCallback() is called. build() copies this value, null included,
         * onto the request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public PrefixScanValues20190208Request.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Accepts only this class, not a PrefixScanValuesRequest, even though both have the same
         * fields. Every field and the callback are overwritten from o, and the PrefixScanRequest
         * reference is reused rather than cloned.
         */
        public PrefixScanValues20190208Request.Builder copy(PrefixScanValues20190208Request o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            prefixScanRequest(o.getPrefixScanRequest());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * Builds the request first and then sets the callback on it. The builder can be reused
         * afterwards, for example to run the same scan in a different bucket.
         */
        public PrefixScanValues20190208Request build() {
            PrefixScanValues20190208Request request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public PrefixScanValues20190208Request.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public PrefixScanValues20190208Request.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public PrefixScanValues20190208Request.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public PrefixScanValues20190208Request.Builder prefixScanRequest(PrefixScanRequest prefixScanRequest) {
            this.prefixScanRequest = prefixScanRequest;
            return this;
        }

        /**
         * Never calls setInvocationCallback, so the builder's callback does not reach the request.
         */
        public PrefixScanValues20190208Request buildWithoutInvocationCallback() {
            return new PrefixScanValues20190208Request(compartmentId, storeName, bucket, prefixScanRequest);
        }

        /**
         * Lists the four data fields and leaves out the callback.
         */
        public String toString() {
            return "PrefixScanValues20190208Request.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", bucket=" + this.bucket + ", prefixScanRequest=" + this.prefixScanRequest + ")";
        }
    }
}
