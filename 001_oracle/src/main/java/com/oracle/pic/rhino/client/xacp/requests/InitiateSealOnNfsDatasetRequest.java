/*
 * Carries the inputs to start sealing one named dataset: the dataset name, xaSerialId and xaAuth,
 * plus a Details body object and the invocation callback inherited from BmcRequest. The nested
 * Builder collects the four values, hands them to the package-private constructor, and then sets
 * the callback in build(). The request has getters but no setters, so its own fields are fixed
 * once it is built. The Details object, however, is held by reference, not copied.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.Details;

import javax.ws.rs.client.Invocation;

/**
 * <b>Note: </b>Unless you are using a custom client, you should not manually construct this object. A suitable
 * instance should be available via {@link Builder#build()}.
 */
public class InitiateSealOnNfsDatasetRequest extends BmcRequest {

    private String datasetName;

    private String xaSerialId;

    private String xaAuth;

    /**
     * This holds the same Details object that was passed to the builder, and getDetails() returns
     * that same reference. Changes made to it after build() therefore show through the request.
     */
    private Details details;

    public static InitiateSealOnNfsDatasetRequest.Builder builder() {
        return new InitiateSealOnNfsDatasetRequest.Builder();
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

    public Details getDetails() {
        return details;
    }

    /**
     * Fields start null, details included, and nothing is validated. Each build() call creates a
     * new request from the current state.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Replaces every builder field with the source's values, even when those values are null.
         * Details is taken by reference, so the source request and anything built from this
         * builder share one Details object.
         */
        public Builder copy(InitiateSealOnNfsDatasetRequest o) {
            this.datasetName(o.getDatasetName());
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            this.details(o.getDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The request is built first and given the callback afterwards, because the constructor
         * accepts only the four data values.
         */
        public InitiateSealOnNfsDatasetRequest build() {
            InitiateSealOnNfsDatasetRequest request = buildWithoutInvocationCallback();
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

        private Details details;

        public Builder details(Details details) {
            this.details = details;
            return this;
        }

        /**
         * The result has no callback set by this method. Use build() when the builder's callback
         * should be attached.
         */
        public InitiateSealOnNfsDatasetRequest buildWithoutInvocationCallback() {
            InitiateSealOnNfsDatasetRequest __instance = new InitiateSealOnNfsDatasetRequest(datasetName, xaSerialId, xaAuth, details);

            return __instance;
        }

        @Override
        public String toString() {
            return "InitiateSealOnNfsDatasetRequest.Builder(" + "datasetName=" + datasetName + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ", details=" + details + ")";
        }
    }

    InitiateSealOnNfsDatasetRequest(String datasetName, String xaSerialId, String xaAuth, Details details) {
        this.datasetName = datasetName;
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
        this.details = details;
    }
}
