/*
 * Carries the inputs for a seal-manifest lookup on one named dataset: the dataset name, xaSerialId
 * and xaAuth, plus an invocation callback inherited from BmcRequest. The nested Builder collects
 * these values, passes the three strings to the package-private constructor, and then attaches the
 * callback in build(). The request has getters but no setters, so its three fields keep the values
 * they had when it was built. To change a request, copy() it into a fresh builder, adjust the
 * values, and build again.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class GetNfsDatasetSealManifestRequest extends BmcRequest {

    private String datasetName;

    private String xaSerialId;

    private String xaAuth;

    public static GetNfsDatasetSealManifestRequest.Builder builder() {
        return new GetNfsDatasetSealManifestRequest.Builder();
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
     * The builder is mutable and reusable. Every field starts null and nothing is validated, and
     * each build() call creates a new request from the current values. Building with no setters
     * called gives a request whose three getters all return null.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Overwrites every builder field, the callback included, with the source's values, even
         * when those values are null. The source request is not modified.
         */
        public Builder copy(GetNfsDatasetSealManifestRequest o) {
            this.datasetName(o.getDatasetName());
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public GetNfsDatasetSealManifestRequest build() {
            // The callback is set after construction because the constructor takes only the three
            // string values.
            GetNfsDatasetSealManifestRequest request = buildWithoutInvocationCallback();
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

        public GetNfsDatasetSealManifestRequest buildWithoutInvocationCallback() {
            GetNfsDatasetSealManifestRequest __instance = new GetNfsDatasetSealManifestRequest(datasetName, xaSerialId, xaAuth);

            return __instance;
        }

        @Override
        public String toString() {
            return "GetNfsDatasetSealManifestRequest.Builder(" + "datasetName=" + datasetName + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ")";
        }
    }

    GetNfsDatasetSealManifestRequest(String datasetName, String xaSerialId, String xaAuth) {
        this.datasetName = datasetName;
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
    }
}
