/*
 * Builds a request for reading one value, carrying a compartment id, a store name, a bucket and a
 * GetRequest body. Callers start with builder(), set fields through the chained setters, and
 * finish with build(). build() creates the request through buildWithoutInvocationCallback() and
 * then attaches the builder's invocation callback with the inherited setInvocationCallback. copy()
 * fills a builder from an existing request, so a variant can be made by changing one field and
 * keeping the rest. No field is validated at any step.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.GetRequest;

import javax.ws.rs.client.Invocation;

public class GetValueRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    private String bucket;
    private GetRequest getRequest;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "bucket", "getRequest"})
    GetValueRequest(String compartmentId, String storeName, String bucket, GetRequest getRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.getRequest = getRequest;
    }

    public static GetValueRequest.Builder builder() {
        return new GetValueRequest.Builder();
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

    public GetRequest getGetRequest() {
        return getRequest;
    }

    /**
     * Holds its own copies of the field references and passes them to the request constructor only
     * at build time. Setter calls made after build() therefore do not change requests that were
     * already built.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private String bucket;
        private GetRequest getRequest;

        /**
         * Stays null until invocationCallback() is called. build() hands over whatever is stored
         * here, null included.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public GetValueRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Overwrites every field of this builder, the callback included, with values read from o.
         * The GetRequest reference is reused rather than cloned, so the old and new requests share
         * one body object.
         */
        public GetValueRequest.Builder copy(GetValueRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            getRequest(o.getGetRequest());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * The request has to exist before its callback can be set. The callback comes from this
         * builder, not from any request that was copied.
         */
        public GetValueRequest build() {
            GetValueRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public GetValueRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public GetValueRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public GetValueRequest.Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public GetValueRequest.Builder getRequest(GetRequest getRequest) {
            this.getRequest = getRequest;
            return this;
        }

        /**
         * Never calls setInvocationCallback, so the builder's callback does not reach the request.
         * Use build() when the callback must go with the request.
         */
        public GetValueRequest buildWithoutInvocationCallback() {
            return new GetValueRequest(compartmentId, storeName, bucket, getRequest);
        }

        /**
         * Prints the four data fields but leaves out the invocation callback.
         */
        public String toString() {
            return "GetValueRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", bucket=" + this.bucket + ", getRequest=" + this.getRequest + ")";
        }
    }
}
