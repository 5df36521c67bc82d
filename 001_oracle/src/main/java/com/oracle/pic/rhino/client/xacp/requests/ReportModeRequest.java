/*
 * Carries xaSerialId and xaAuth for a mode report, plus the invocation callback held by
 * BmcRequest. The nested Builder stores both strings, builds the request through the
 * package-private constructor, and then sets the callback in build(). With getters only, a built
 * request keeps its two field values.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * <b>Note: </b>Unless you are using a custom client, you should not manually construct this object. A suitable
 * instance should be available via {@link Builder#build()}.
 */
public class ReportModeRequest extends BmcRequest {

    private String xaSerialId;

    private String xaAuth;

    public static ReportModeRequest.Builder builder() {
        return new ReportModeRequest.Builder();
    }

    public String getXaSerialId() {
        return xaSerialId;
    }

    public String getXaAuth() {
        return xaAuth;
    }

    /**
     * Fields start null and nothing is validated. Each build() creates a new request, so the
     * builder can be reused.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Replaces both strings and the callback with the source's values, including null ones.
         * The source is left as it was.
         */
        public Builder copy(ReportModeRequest o) {
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ReportModeRequest build() {
            ReportModeRequest request = buildWithoutInvocationCallback();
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
         * The callback is not set by this method. build() calls it and then sets the builder's
         * callback on the result.
         */
        public ReportModeRequest buildWithoutInvocationCallback() {
            ReportModeRequest __instance = new ReportModeRequest(xaSerialId, xaAuth);

            return __instance;
        }

        @Override
        public String toString() {
            return "ReportModeRequest.Builder(" + "xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
        }
    }

    ReportModeRequest(String xaSerialId, String xaAuth) {
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
    }
}
