/*
 * Carries the three names needed to read a bucket's current information: compartment id, store
 * name and bucket. All three are Strings, and there is no body. The constructor fills the fields
 * once, and after that they are only read. The nested Builder gathers the names and attaches the
 * invocation callback through the setter inherited from BmcRequest once build() has created the
 * object. None of the values is checked.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to get current information for a bucket.
 */
public class DescribeBucketRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;

    /**
     * Pairs the constructor parameters, in order, with the getters for java.beans tooling. The
     * constructor is package-private, so outside callers use builder().
     */
    @ConstructorProperties({ "compartmentId", "storeName", "bucket" })
    DescribeBucketRequest(String compartmentId, String storeName, String bucket) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
    }

    public static DescribeBucketRequest.Builder builder() {
        return new DescribeBucketRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public String getBucket() {
        return this.bucket;
    }

    /**
     * Because every field is a String and Strings are immutable, requests built from this builder
     * share nothing that can change. The builder can be reused freely.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        /**
         * Null by default; build() passes it through unchanged.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DescribeBucketRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Overwrites the three names and the callback with those of o. A null o throws
         * NullPointerException.
         */
        public DescribeBucketRequest.Builder copy(DescribeBucketRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DescribeBucketRequest build() {
            // The callback is applied only after construction, since the constructor takes just
            // the three names.
            DescribeBucketRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *  compartment Id
         */
        public DescribeBucketRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         * store name
         */
        public DescribeBucketRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         *  bucket name
         */
        public DescribeBucketRequest.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public DescribeBucketRequest buildWithoutInvocationCallback() {
            // Leaves the callback at the BmcRequest default.
            return new DescribeBucketRequest(compartmentId, storeName, bucket);
        }

        @Override
        public String toString() {
            // Prints only the three names, not the callback.
            return "DescribeBucketRequest.Builder(compartmentId=" + this.compartmentId +
            ", storeName=" + this.storeName + ", bucket=" + this.bucket + ")";
        }
    }
}
