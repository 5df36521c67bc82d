/*
 * Carries the inputs for a seal-status query on one named dataset: the dataset name, xaSerialId
 * and xaAuth, plus the invocation callback that BmcRequest holds. Values go onto the nested
 * Builder, and build() creates the request through the package-private constructor before
 * attaching the callback. With getters only, a built request keeps its three field values.
 * Deriving a variant is done by copy() into a new builder followed by build().
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class GetNfsDatasetSealStatusRequest extends BmcRequest {

    private String datasetName;

    private String xaSerialId;

    private String xaAuth;

    public static GetNfsDatasetSealStatusRequest.Builder builder() {
        return new GetNfsDatasetSealStatusRequest.Builder();
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getXaSerialId() {
        return xaSerialId;
    }

    public String getXaAuth() {
        return xaAuth;
    }

    /**
     * The builder can be reused: each build() returns a distinct request built from the current
     * state. Unset fields stay null, since no value is required or checked here.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Copies all three strings and the callback from the source, replacing whatever this
         * builder held, including with null.
         */
        public Builder copy(GetNfsDatasetSealStatusRequest o) {
            this.datasetName(o.getDatasetName());
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetNfsDatasetSealStatusRequest build() {
            GetNfsDatasetSealStatusRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        private String datasetName;

        public Builder datasetName(String datasetName) {
            this.datasetName = datasetName;
            return this;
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
         * Produces a request whose callback is not set by this method. build() is the variant that
         * attaches the builder's callback.
         */
        public GetNfsDatasetSealStatusRequest buildWithoutInvocationCallback() {
            GetNfsDatasetSealStatusRequest __instance = new GetNfsDatasetSealStatusRequest(datasetName, xaSerialId, xaAuth);

            return __instance;
        }

        @Override
        public String toString() {
            return "GetNfsDatasetSealStatusRequest.Builder(" + "datasetName=" + datasetName + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
        }
    }

    GetNfsDatasetSealStatusRequest(String datasetName, String xaSerialId, String xaAuth) {
        this.datasetName = datasetName;
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
    }
}
