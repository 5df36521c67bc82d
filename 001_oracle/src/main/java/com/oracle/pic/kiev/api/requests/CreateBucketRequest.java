/*
 * Carries the inputs for creating a bucket in a store: a compartment id, a store name, a retry
 * token and a CreateBucketDetails body. The constructor sets the fields, and after that they are
 * only read. Callers get a Builder from builder(), fill it through chained setters and call
 * build(). That call first constructs the request from the four values, then attaches the
 * invocation callback through the setter inherited from BmcRequest. The code performs no checks,
 * so unset values arrive as null.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.CreateBucketDetails;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

/**
 * Request to create a bucket.
 */
public class CreateBucketRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String opcRetryToken;
    private CreateBucketDetails createBucketDetails;

    /**
     * Gives java.beans tooling the constructor parameter names in order so it can match them with
     * the getters. The list must follow any change to the parameter order. The constructor is
     * package-private, so other packages reach it only through the Builder.
     */
    @ConstructorProperties({ "compartmentId", "storeName", "opcRetryToken", "createBucketDetails" })
    CreateBucketRequest(String compartmentId, String storeName, String opcRetryToken,
                        CreateBucketDetails createBucketDetails) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.opcRetryToken = opcRetryToken;
        this.createBucketDetails = createBucketDetails;
    }

    public static CreateBucketRequest.Builder builder() {
        return new CreateBucketRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public String getOpcRetryToken() {
        return this.opcRetryToken;
    }

    public CreateBucketDetails getCreateBucketDetails() {
        return this.createBucketDetails;
    }

    /**
     * Holds mutable state until build(). Each call produces a new request from the values present
     * at that moment. The details object passes by reference into every request built from it.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String opcRetryToken;
        private CreateBucketDetails createBucketDetails;
        /**
         * Null until a callback is given; build() then hands null to setInvocationCallback.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public CreateBucketRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces all four data values and the callback with those of o. The details object is
         * reused, not cloned, so o and later requests share it. Passing null throws
         * NullPointerException.
         */
        public CreateBucketRequest.Builder copy(CreateBucketRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            opcRetryToken(o.getOpcRetryToken());
            createBucketDetails(o.getCreateBucketDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public CreateBucketRequest build() {
            // The constructor has no callback parameter, which is why the callback is set after
            // the object is built.
            CreateBucketRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        /**
         *   compartment Id
         */
        public CreateBucketRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        /**
         *  store name
         */
        public CreateBucketRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         * opcRetryToken parameter
         */
        public CreateBucketRequest.Builder opcRetryToken(String opcRetryToken) {
            this.opcRetryToken = opcRetryToken;
            return this;
        }

        /**
         *  details for creating a bucket
         */
        public CreateBucketRequest.Builder createBucketDetails(CreateBucketDetails createBucketDetails) {
            this.createBucketDetails = createBucketDetails;
            return this;
        }

        /**
         * create the request without setting an invocation callback.
         */
        public CreateBucketRequest buildWithoutInvocationCallback() {
            // Does not call setInvocationCallback, leaving whatever callback BmcRequest holds by
            // default.
            return new CreateBucketRequest(compartmentId, storeName, opcRetryToken, createBucketDetails);
        }

        @Override
        public String toString() {
            // The callback is not included, and null values print as "null".
            return "CreateBucketRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName
                    + ", opcRetryToken=" + this.opcRetryToken + ", createBucketDetails=" + this.createBucketDetails + ")";
        }
    }
}
