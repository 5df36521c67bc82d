package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetPackageTransferProgressMetricsRequest extends BmcRequest {

    /**
     * Assigned only in the constructor. This class has no setters, so the package label and
     * request id are fixed once built.
     */
    private String transferPackageLabel;
    private String opcRequestId;

    /**
     * Package-private, which leaves builder() as the way to create instances from outside this
     * package. Neither argument is checked, and null is stored as is.
     */
    GetPackageTransferProgressMetricsRequest(String transferPackageLabel,
                                             String opcRequestId) {
        super();
        this.transferPackageLabel = transferPackageLabel;
        this.opcRequestId = opcRequestId;
    }

    public static com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder builder() {
        return new com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder();
    }

    public static class Builder {
        private String transferPackageLabel;
        private String opcRequestId;
        /**
         * Starts as null. build() passes this value to setInvocationCallback whether or not it was
         * ever set.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder copy(com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest o){
            // Overwrites both fields, nulls included, so any values set on this builder before
            // copy are lost. Passing a null o throws NullPointerException.
            transferPackageLabel(o.getTransferPackageLabel());
            opcRequestId(o.getOpcRequestId());
            // The callback object is shared by reference between the source request and anything
            // this builder builds.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetPackageTransferProgressMetricsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetPackageTransferProgressMetricsRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest build(){
            // The instance is constructed before the callback is attached, because the constructor
            // only takes the label and request id.
            com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Transfer package label
         * @param transferPackageLabel Transfer package label
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder transferPackageLabel(String transferPackageLabel) {
            this.transferPackageLabel = transferPackageLabel;
            return this;
        }


        /**
         * Request identifier
         * @param opcRequestId Request identifier
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }



        /**
         * Build the instance of GetPackageTransferProgressMetricsRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetPackageTransferProgressMetricsRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest buildWithoutInvocationCallback(){
            // Uses the builder's current values. Each call returns a new instance that later
            // setter calls do not affect.
            return new com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest(transferPackageLabel, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            return "GetPackageTransferProgressMetricsRequest.Builder("
                    + "transferPackageLabel=" + transferPackageLabel
                    + ", opcRequestId=" + opcRequestId
                    + ")";
        }
    };

    /**
     * @return Transfer package label
     */
    public String getTransferPackageLabel() {
        return transferPackageLabel;
    }

    /**
     * @return Request identifier
     */
    public String getOpcRequestId() {
        return opcRequestId;
    }
}
