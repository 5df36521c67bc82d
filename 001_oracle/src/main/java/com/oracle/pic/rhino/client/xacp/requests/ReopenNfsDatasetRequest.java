/*
 * Carries the inputs to reopen one named dataset: the dataset name, xaSerialId, xaAuth and a
 * Details body object, plus the BmcRequest invocation callback. The nested Builder gathers the
 * four values, creates the request through the package-private constructor, and then sets the
 * callback in build(). The request has no setters, so its field references are fixed after
 * building. The Details object is held by reference, so its contents are not frozen.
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
public class ReopenNfsDatasetRequest extends BmcRequest {

    private String datasetName;

    private String xaSerialId;

    private String xaAuth;

    /**
     * The request keeps the reference passed to details(...), and getDetails() hands back that
     * same object. Later changes to that object are visible through every request that holds it.
     */
    private Details details;

    public static ReopenNfsDatasetRequest.Builder builder() {
        return new ReopenNfsDatasetRequest.Builder();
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
     * All fields begin null and none is checked before construction. A single builder can produce
     * several independent requests, one per build() call.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Takes every value from the source, the callback included, and replaces the builder's
         * fields even with nulls. The Details reference ends up shared between the source and the
         * copy.
         */
        public Builder copy(ReopenNfsDatasetRequest o) {
            this.datasetName(o.getDatasetName());
            this.xaSerialId(o.getXaSerialId());
            this.xaAuth(o.getXaAuth());
            this.details(o.getDetails());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The callback is applied after construction because the constructor takes only the four
         * data values.
         */
        public ReopenNfsDatasetRequest build() {
            ReopenNfsDatasetRequest request = buildWithoutInvocationCallback();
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

        public ReopenNfsDatasetRequest buildWithoutInvocationCallback() {
            ReopenNfsDatasetRequest __instance = new ReopenNfsDatasetRequest(datasetName, xaSerialId, xaAuth, details);

            return __instance;
        }

        @Override
        public String toString() {
            return "ReopenNfsDatasetRequest.Builder(" + "datasetName=" + datasetName + ", xaSerialId=" + xaSerialId + ", xaAuth=" + xaAuth + ", details=" + details + ")";
        }
    }

    /**
     * Package-private, so callers outside this package must go through builder().
     */
    ReopenNfsDatasetRequest(String datasetName, String xaSerialId, String xaAuth, Details details) {
        this.datasetName = datasetName;
        this.xaSerialId = xaSerialId;
        this.xaAuth = xaAuth;
        this.details = details;
    }
}
