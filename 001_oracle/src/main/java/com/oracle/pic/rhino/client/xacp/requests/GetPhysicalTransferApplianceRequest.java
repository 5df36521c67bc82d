/*
 * Carries xaSerialId and xaAuth for an appliance lookup, with no dataset name involved, plus the
 * invocation callback from BmcRequest. Values are set on the nested Builder, whose build()
 * constructs the request and then attaches the callback. A built request exposes only getters, so
 * its two fields keep their construction values.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * <b>Note: </b>Unless you are using a custom client, you should not manually construct this object. A suitable
 * instance should be available via {@link Builder#build()}.
 */
public class GetPhysicalTransferApplianceRequest extends BmcRequest {

    private String xaSerialId;

    private String xaAuth;

    public static GetPhysicalTransferApplianceRequest.Builder builder() {
        return new GetPhysicalTransferApplianceRequest.Builder();
    }

    public String getXaSerialId() {
        return xaSerialId;
    }

    public String getXaAuth() {
        return xaAuth;
    }

    /**
     * Every field starts null and no check is made, so build() always succeeds. Each call returns
     * a new request, which lets one builder produce several.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Replaces both strings and the callback with the source's values, null included, and
         * leaves the source unchanged.
         */
        public Builder copy(GetPhysicalTransferApplianceRequest o) {
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetPhysicalTransferApplianceRequest build() {
            GetPhysicalTransferApplianceRequest request = buildWithoutInvocationCallback();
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
         * The callback is not set here. Call this instead of build() when the callback will be
         * attached separately through setInvocationCallback or is not needed.
         */
        public GetPhysicalTransferApplianceRequest buildWithoutInvocationCallback() {
            GetPhysicalTransferApplianceRequest __instance = new GetPhysicalTransferApplianceRequest(xaSerialId, xaAuth);

            return __instance;
        }

        @Override
        public String toString() {
            return "GetPhysicalTransferApplianceRequest.Builder(" + "xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
        }
    }

    GetPhysicalTransferApplianceRequest(String xaSerialId, String xaAuth) {
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
    }
}
