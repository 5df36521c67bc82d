/*
 * Carries the inputs for deleting a bucket: a compartment id, a store name, a bucket name and a
 * retry token. All four are Strings, and there is no body. The constructor stores them, and after
 * that they are only read. The nested Builder collects the values through chained setters. Its
 * build() creates the request and then sets the invocation callback through the setter inherited
 * from BmcRequest. Nothing is validated, so any of the four may be null.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to delete a bucket.
 */
public class DropBucketRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;
    private String opcRetryToken;

    /**
     * Lists the parameter names in constructor order, with the retry token last, so java.beans
     * tooling can match each one to its getter. Package-private, so other packages go through
     * builder().
     */
    @ConstructorProperties({ "compartmentId", "storeName", "bucket", "opcRetryToken" })
    DropBucketRequest(String compartmentId, String storeName, String bucket, String opcRetryToken) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.opcRetryToken = opcRetryToken;
    }

    public static DropBucketRequest.Builder builder() {
        return new DropBucketRequest.Builder();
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

    public String getOpcRetryToken() {
        return this.opcRetryToken;
    }

    /**
     * All stored values are immutable Strings, so each request built is independent of the builder
     * and of every other request. The builder can be reused.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        private String opcRetryToken;
        /**
         * Null by default; build() still passes it to setInvocationCallback.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DropBucketRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces all four values and the callback with those of o, whatever the builder held
         * before. A null o throws NullPointerException.
         */
        public DropBucketRequest.Builder copy(DropBucketRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            opcRetryToken(o.getOpcRetryToken());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public DropBucketRequest build() {
            // The callback has to be set after construction, since the constructor accepts only
            // the four Strings.
            DropBucketRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *   compartment Id
         */
        public DropBucketRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         * store name
         */
        public DropBucketRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         *  bucket
         */
        public DropBucketRequest.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        /**
         * opcRetryToken parameter
         */
        public DropBucketRequest.Builder opcRetryToken(String opcRetryToken) {
            this.opcRetryToken = opcRetryToken;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public DropBucketRequest buildWithoutInvocationCallback() {
            // Skips setInvocationCallback, keeping the BmcRequest default.
            return new DropBucketRequest(compartmentId, storeName, bucket, opcRetryToken);
        }

        @Override
        public String toString() {
            // Prints the four values, with null shown as "null". The invocation callback is
            // omitted.
            return "DropBucketRequest.Builder(compartmentId=" + this.compartmentId +
                    ", storeName=" + this.storeName + ", bucket=" + this.bucket +
                    ", opcRetryToken=" + this.opcRetryToken + ")";
        }
    }
}
