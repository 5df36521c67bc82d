/*
 * Builds a request for reading values through a non-unique index, so one lookup can match several
 * entries. It carries a compartment id, a store name, a bucket and a NonUniqueIndexGetRequest
 * body. Callers get a Builder from builder(), set fields with chained calls, and finish with
 * build(). build() creates the request through buildWithoutInvocationCallback() and then attaches
 * the builder's invocation callback. copy() preloads a builder from an existing request, so a
 * related lookup can change one field and keep the others.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.NonUniqueIndexGetRequest;

import javax.ws.rs.client.Invocation;

public class NonUniqueGetValuesRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;
    /**
     * Holds the lookup details as a single object that this class stores but never reads.
     */
    private NonUniqueIndexGetRequest nonUniqueIndexGetRequest;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "bucket", "nonUniqueIndexGetRequest"})
    NonUniqueGetValuesRequest(String compartmentId, String storeName, String bucket, NonUniqueIndexGetRequest nonUniqueIndexGetRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.nonUniqueIndexGetRequest = nonUniqueIndexGetRequest;
    }

    public static NonUniqueGetValuesRequest.Builder builder() {
        return new NonUniqueGetValuesRequest.Builder();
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

    public NonUniqueIndexGetRequest getNonUniqueIndexGetRequest() {
        return nonUniqueIndexGetRequest;
    }

    /**
     * Keeps each value in its own field until build time. Later setter calls create no link to
     * requests that were already built.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        private NonUniqueIndexGetRequest nonUniqueIndexGetRequest;

        /**
         * Null by default, and passed to the request by build() whether or not it was set.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public NonUniqueGetValuesRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Pulls all four data fields and the callback from o through its getters. The
         * NonUniqueIndexGetRequest reference is reused, so the copied builder and o point at the
         * same body object, and a change made to that object through one of them is seen by both.
         */
        public NonUniqueGetValuesRequest.Builder copy(NonUniqueGetValuesRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            nonUniqueIndexGetRequest(o.getNonUniqueIndexGetRequest());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * The callback has to be set after construction, because the request constructor does not
         * take it.
         */
        public NonUniqueGetValuesRequest build() {
            NonUniqueGetValuesRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public NonUniqueGetValuesRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public NonUniqueGetValuesRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public NonUniqueGetValuesRequest.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public NonUniqueGetValuesRequest.Builder nonUniqueIndexGetRequest(NonUniqueIndexGetRequest nonUniqueIndexGetRequest) {
            this.nonUniqueIndexGetRequest = nonUniqueIndexGetRequest;
            return this;
        }

        /**
         * Never sets the callback, so this builder's callback is not carried over.
         */
        public NonUniqueGetValuesRequest buildWithoutInvocationCallback() {
            return new NonUniqueGetValuesRequest(compartmentId, storeName, bucket, nonUniqueIndexGetRequest);
        }

        /**
         * Shows the four data fields but not the invocation callback.
         */
        public String toString() {
            return "NonUniqueGetValuesRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", bucket=" + this.bucket + ", nonUniqueIndexGetRequest=" + this.nonUniqueIndexGetRequest + ")";
        }
    }
}
