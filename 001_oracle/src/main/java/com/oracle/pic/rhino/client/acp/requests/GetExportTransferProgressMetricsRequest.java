package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetExportTransferProgressMetricsRequest extends BmcRequest {

    /**
     * Set only by the constructor. No setters are defined in this class, so both values stay as
     * built.
     */
    private String applianceExportJobId;
    private String opcRequestId;

    /**
     * Package-private, so instances outside this package come from builder(). Nulls are accepted
     * for either argument.
     */
    GetExportTransferProgressMetricsRequest(String applianceExportJobId,
                                            String opcRequestId) {
        super();
        this.applianceExportJobId = applianceExportJobId;
        this.opcRequestId = opcRequestId;
    }

    public static GetExportTransferProgressMetricsRequest.Builder builder() {
        return new GetExportTransferProgressMetricsRequest.Builder();
    }

    public static class Builder {
        private String applianceExportJobId;
        private String opcRequestId;
        /**
         * Null until a callback is given. build() forwards the value, null or not, to
         * setInvocationCallback.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public GetExportTransferProgressMetricsRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public GetExportTransferProgressMetricsRequest.Builder copy(GetExportTransferProgressMetricsRequest o){
            // Every field is replaced, including by null, so this builder's prior values are lost.
            // A null o throws NullPointerException.
            applianceExportJobId(o.getApplianceExportJobId());
            opcRequestId(o.getOpcRequestId());
            // Copies the callback reference, so one callback object serves both requests.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetExportTransferProgressMetricsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetExportTransferProgressMetricsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetExportTransferProgressMetricsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetExportTransferProgressMetricsRequest
         */
        public GetExportTransferProgressMetricsRequest build(){
            // Create the instance first and attach the callback second, because the constructor
            // does not take it.
            GetExportTransferProgressMetricsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * appliance export job ID
         * @param applianceExportJobId appliance export job ID
         * @return this builder instance
         */
        public GetExportTransferProgressMetricsRequest.Builder applianceExportJobId(String applianceExportJobId) {
            this.applianceExportJobId = applianceExportJobId;
            return this;
        }


        /**
         * Request identifier
         * @param opcRequestId Request identifier
         * @return this builder instance
         */
        public GetExportTransferProgressMetricsRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }



        /**
         * Build the instance of GetExportTransferProgressMetricsRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link GetExportTransferProgressMetricsRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link GetExportTransferProgressMetricsRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetExportTransferProgressMetricsRequest
         */
        public GetExportTransferProgressMetricsRequest buildWithoutInvocationCallback(){
            // Snapshot of the current builder values. Repeated calls give distinct instances.
            return new GetExportTransferProgressMetricsRequest(applianceExportJobId, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback is omitted.
            return "GetExportTransferProgressMetricsRequest.Builder("
                    + "applianceExportJobId=" + applianceExportJobId
                    + ", opcRequestId=" + opcRequestId
                    + ")";
        }
    };

    /**
     * @return appliance export job ID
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
