/*
 * Carries the inputs for a batch lookup by unique key value in one bucket of a store: a
 * compartment id, a store name, a bucket name and a BatchGetRequest body. The constructor sets
 * these fields once, and after that they are only read. Callers get a Builder from builder(), set
 * values through chained calls, then call build(), which creates the request and then applies the
 * invocation callback through the setter inherited from BmcRequest. Nothing is validated, so a
 * missing value stays null.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.BatchGetRequest;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to perform a batch get by unique key value on a bucket.
 */
public class BatchGetUniqueValueRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;
    private BatchGetRequest batchGetRequest;

    /**
     * Lists the parameter names in constructor order so that java.beans-aware tools can match them
     * to the getters. The constructor is package-private, so callers in other packages depend on
     * the Builder.
     */
    @ConstructorProperties({ "compartmentId", "storeName", "bucket", "batchGetRequest" })
    BatchGetUniqueValueRequest(String compartmentId, String storeName, String bucket,
                        BatchGetRequest batchGetRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.batchGetRequest = batchGetRequest;
    }

    public static BatchGetUniqueValueRequest.Builder builder() {
        return new BatchGetUniqueValueRequest.Builder();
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

    public BatchGetRequest getBatchGetRequest() {
        return this.batchGetRequest;
    }

    /**
     * Reusable: each build() reads the current values into a fresh request. A later change to a
     * String field leaves earlier requests alone. The BatchGetRequest object, however, is shared
     * by reference with every request built from it.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        private BatchGetRequest batchGetRequest;
        /**
         * Null until invocationCallback(...) is called; build() forwards whatever value is here,
         * null included.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public BatchGetUniqueValueRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces all builder state, the callback too, with the contents of o. The batch body is
         * not cloned, so the two requests refer to the same object. A null o fails with
         * NullPointerException.
         */
        public BatchGetUniqueValueRequest.Builder copy(BatchGetUniqueValueRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            batchGetRequest(o.getBatchGetRequest());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public BatchGetUniqueValueRequest build() {
            // The callback is set after construction because the constructor takes only the four
            // data values.
            BatchGetUniqueValueRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *   compartment Id
         */
        public BatchGetUniqueValueRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         *  store name
         */
        public BatchGetUniqueValueRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         *  bucket name
         */
        public BatchGetUniqueValueRequest.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        /**
         *  batch get details containing the get item requests.
         */
        public BatchGetUniqueValueRequest.Builder batchGetRequest(BatchGetRequest batchGetRequest) {
            this.batchGetRequest = batchGetRequest;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public BatchGetUniqueValueRequest buildWithoutInvocationCallback() {
            // Skips setInvocationCallback, so the BmcRequest default callback stays in place.
            return new BatchGetUniqueValueRequest(compartmentId, storeName, bucket, batchGetRequest);
        }

        @Override
        public String toString() {
            // Prints the four data values, with null shown as "null". The callback is not printed.
            return "BatchGetUniqueValueRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName
                    + ", bucket=" + this.bucket + ", batchGetRequest=" + this.batchGetRequest + ")";
        }
    }
}
