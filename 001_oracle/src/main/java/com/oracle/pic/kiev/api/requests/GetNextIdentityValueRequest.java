/*
 * Carries the compartment, store name and a bucket name for requesting the next identity value;
 * the value itself is never stored here. The nested Builder collects the three strings. build()
 * hands them to the package-private constructor and then sets the builder's invocation callback
 * through the inherited BmcRequest setter. copy() loads a builder from an existing request.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

public class GetNextIdentityValueRequest extends BmcRequest {

    /**
     * Keep these names in parameter order; java.beans pairs them by position.
     */
    @ConstructorProperties({"compartmentId", "storeName", "bucket"})
    GetNextIdentityValueRequest(String compartmentId, String storeName, String bucket) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
    }

    public static GetNextIdentityValueRequest.Builder builder() {
        return new GetNextIdentityValueRequest.Builder();
    }

    private String compartmentId;

    public String getCompartmentId() {
        return compartmentId;
    }

    private String storeName;

    public String getStoreName() {
        return storeName;
    }

    /**
     * Passed through unchanged; nothing here checks its format or presence.
     */
    private String bucket;

    public String getBucket() {
        return bucket;
    }

    /**
     * Setters return this for chaining. Repeated build() calls give separate requests that share
     * the same string values.
     */
    public static class Builder {

        public GetNextIdentityValueRequest.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Replaces the builder's fields and callback with o's values, including nulls.
         */
        public GetNextIdentityValueRequest.Builder copy(GetNextIdentityValueRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * The callback is applied after construction, so the constructor never sees it.
         */
        public GetNextIdentityValueRequest build() {
            GetNextIdentityValueRequest _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        Builder() {
        }

        private String compartmentId;

        public GetNextIdentityValueRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public GetNextIdentityValueRequest.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }

        private String bucket;

        public GetNextIdentityValueRequest.Builder bucket(String bucket) {
            this.bucket = bucket;

            return this;
        }


        /**
         * Skips the callback and performs no validation; unset fields remain null.
         */
        public GetNextIdentityValueRequest buildWithoutInvocationCallback() {
            GetNextIdentityValueRequest _result = new GetNextIdentityValueRequest(compartmentId, storeName, bucket);

            return _result;
        }

        /**
         * Omits the callback; a builder with only bucket "b" set prints compartmentId=null,
         * storeName=null, bucket=b.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GetNextIdentityValueRequest.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(", bucket=").append(bucket).append(")");

            return sb.toString();
        }

    }


}
