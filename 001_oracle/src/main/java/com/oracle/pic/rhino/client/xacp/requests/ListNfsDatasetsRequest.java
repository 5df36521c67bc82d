/*
 * Carries xaSerialId and xaAuth for listing datasets, with no dataset name, plus the BmcRequest
 * invocation callback. The nested Builder stores the two strings, constructs the request through
 * the package-private constructor, and then attaches the callback in build(). Because the request
 * exposes only getters, both fields keep their construction values.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * <b>Note: </b>Unless you are using a custom client, you should not manually construct this object. A suitable
 * instance should be available via {@link Builder#build()}.
 */
public class ListNfsDatasetsRequest extends BmcRequest {

    private String xaSerialId;

    private String xaAuth;

    public static ListNfsDatasetsRequest.Builder builder() {
        return new ListNfsDatasetsRequest.Builder();
    }

    public String getXaSerialId() {
        return xaSerialId;
    }

    public String getXaAuth() {
        return xaAuth;
    }

    /**
     * Both strings start null and neither is checked. The builder can be reused, and each build()
     * returns a new request.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Overwrites both strings and the callback with the source's values, null included,
         * without modifying the source.
         */
        public Builder copy(ListNfsDatasetsRequest o) {
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListNfsDatasetsRequest build() {
            ListNfsDatasetsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        private String xaSerialId;

        public Builder xaSerialId(String xaSerialId) {
            this.xaSerialId = xaSerialId;
            return this;
        }

        private String xaAuth;

        public Builder xaAuth(String xaAuth) {
            this.xaAuth = xaAuth;
            return this;
        }

        /**
         * This method does not set the callback. build() wraps this call and then sets it.
         */
        public ListNfsDatasetsRequest buildWithoutInvocationCallback() {
            ListNfsDatasetsRequest __instance = new ListNfsDatasetsRequest(xaSerialId, xaAuth);

            return __instance;
        }

        @Override
        public String toString() {
            return "ListNfsDatasetsRequest.Builder(" + "xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
        }
    }

    ListNfsDatasetsRequest(String xaSerialId, String xaAuth) {
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
    }
}
