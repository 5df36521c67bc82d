/*
 * Carries the compartment and store name needed to fetch a data store. It is assembled only
 * through the nested Builder: builder() gives an empty builder, the two setters fill it, and
 * build() constructs the request and then attaches the builder's invocation callback via the
 * inherited BmcRequest setter.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

public class GetDataStoreRequest extends BmcRequest {

    /**
     * The two names map to the parameters by position for java.beans, so their order must match.
     */
    @ConstructorProperties({"compartmentId", "storeName"})
    GetDataStoreRequest(String compartmentId, String storeName) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
    }

    public static GetDataStoreRequest.Builder builder() {
        return new GetDataStoreRequest.Builder();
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
     * Holds pending values until build(). Each build produces a distinct request.
     */
    public static class Builder {

        public GetDataStoreRequest.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Copies both names and the callback from o, overwriting any earlier settings with o's
         * values, nulls included.
         */
        public GetDataStoreRequest.Builder copy(GetDataStoreRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * The callback is applied after the constructor runs and may be null.
         */
        public GetDataStoreRequest build() {
            GetDataStoreRequest _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        Builder() {
        }

        private String compartmentId;

        public GetDataStoreRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public GetDataStoreRequest.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }


        /**
         * Neither name is checked, so unset fields arrive as null.
         */
        public GetDataStoreRequest buildWithoutInvocationCallback() {
            GetDataStoreRequest _result = new GetDataStoreRequest(compartmentId, storeName);

            return _result;
        }

        /**
         * Lists the two names only, omitting the callback.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GetDataStoreRequest.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(")");

            return sb.toString();
        }

    }


}
