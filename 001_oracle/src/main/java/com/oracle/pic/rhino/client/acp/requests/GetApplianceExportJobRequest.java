package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetApplianceExportJobRequest extends BmcRequest {

    /**
     * Set only by the constructor. No setters exist in this class, so both values are fixed once
     * the request is built.
     */
    private String applianceExportJobId;
    private String opcRequestId;

    /**
     * Package-private: callers outside this package build instances through builder(). Neither
     * value is validated, and null is stored unchanged.
     */
    GetApplianceExportJobRequest(String applianceExportJobId,
                                 String opcRequestId) {
        super();
        this.applianceExportJobId = applianceExportJobId;
        this.opcRequestId = opcRequestId;
    }

    public static com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder builder() {
        return new com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder();
    }

    public static class Builder {
        private String applianceExportJobId;
        private String opcRequestId;
        /**
         * Null until set. build() then passes that null to setInvocationCallback. The setter
         * returns this builder for chaining.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder copy(com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest o){
            // Overwrites every builder field, nulls included, so earlier setter calls are
            // discarded. Passing a null o throws NullPointerException.
            applianceExportJobId(o.getApplianceExportJobId());
            opcRequestId(o.getOpcRequestId());
            // The same callback object ends up shared between the source request and anything
            // built from this builder.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetApplianceExportJobRequest as configured by this builder
         *
         * Note that this method takes calls to {@link com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetApplianceExportJobRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest build(){
            // The callback is attached after construction because the constructor does not accept
            // one.
            com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Appliance export job ID.
         * @param applianceExportJobId appliance export job ID.
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }


        /**
         * Request identifier
         * @param opcRequestId Request identifier
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }



        /**
         * Build the instance of GetApplianceExportJobRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetApplianceExportJobRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest buildWithoutInvocationCallback(){
            // Uses the values held at this moment. Each call returns a new instance, independent
            // of later changes to the builder.
            return new com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest(applianceExportJobId, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback does not appear in this text.
            return "GetApplianceExportJobRequest.Builder("
                    + "applianceExportJobId=" + applianceExportJobId
                    + ", opcRequestId=" + opcRequestId
                    + ")";
        }
    };

    /**
     * @return appliance export job ID.
     */
    public String getApplianceExportJobId() {
        return applianceExportJobId;
    }

    /**
     * @return Request identifier
     */
    public String getOpcRequestId() {
        return opcRequestId;
    }
}
