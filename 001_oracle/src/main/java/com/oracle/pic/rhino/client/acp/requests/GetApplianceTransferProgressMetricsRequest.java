package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetApplianceTransferProgressMetricsRequest extends BmcRequest {

    /**
     * Assigned only in the constructor. This class offers no setters, so the values stay as the
     * builder supplied them.
     */
    private String transferApplianceLabel;
    private String opcRequestId;

    /**
     * Package-private, leaving builder() as the way in for code outside this package. Null or
     * empty labels and request ids are accepted without checks.
     */
    GetApplianceTransferProgressMetricsRequest(String transferApplianceLabel,
                                               String opcRequestId) {
        super();
        this.transferApplianceLabel = transferApplianceLabel;
        this.opcRequestId = opcRequestId;
    }

    public static GetApplianceTransferProgressMetricsRequest.Builder builder() {
        return new GetApplianceTransferProgressMetricsRequest.Builder();
    }

    public static class Builder {
        private String transferApplianceLabel;
        private String opcRequestId;
        /**
         * Defaults to null, and build() forwards whatever is held here, null included, to
         * setInvocationCallback.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public GetApplianceTransferProgressMetricsRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public GetApplianceTransferProgressMetricsRequest.Builder copy(GetApplianceTransferProgressMetricsRequest o){
            // Copies every field without skipping nulls, replacing whatever this builder already
            // held. A null o fails with NullPointerException.
            transferApplianceLabel(o.getTransferApplianceLabel());
            opcRequestId(o.getOpcRequestId());
            // The callback reference is copied, not duplicated, so both requests share one
            // callback object.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetApplianceTransferProgressMetricsRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetApplianceTransferProgressMetricsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetApplianceTransferProgressMetricsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetApplianceTransferProgressMetricsRequest
         */
        public GetApplianceTransferProgressMetricsRequest build(){
            // Construct first, then attach the callback, because the constructor has no callback
            // parameter.
            GetApplianceTransferProgressMetricsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Transfer appliance label
         * @param transferApplianceLabel Transfer appliance label
         * @return this builder instance
         */
        public GetApplianceTransferProgressMetricsRequest.Builder transferApplianceLabel(String transferApplianceLabel) {
            this.transferApplianceLabel = transferApplianceLabel;
            return this;
        }


        /**
         * Request identifier
         * @param opcRequestId Request identifier
         * @return this builder instance
         */
        public GetApplianceTransferProgressMetricsRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }



        /**
         * Build the instance of GetApplianceTransferProgressMetricsRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link GetApplianceTransferProgressMetricsRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link GetApplianceTransferProgressMetricsRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetApplianceTransferProgressMetricsRequest
         */
        public GetApplianceTransferProgressMetricsRequest buildWithoutInvocationCallback(){
            // Takes a snapshot of the builder's fields. Calling it twice yields two separate
            // instances.
            return new GetApplianceTransferProgressMetricsRequest(transferApplianceLabel, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            // Omits the invocation callback.
            return "GetApplianceTransferProgressMetricsRequest.Builder("
                    + "transferApplianceLabel=" + transferApplianceLabel
                    + ", opcRequestId=" + opcRequestId
                    + ")";
        }
    };

    /**
     * @return Transfer appliance label
     */
    public String getTransferApplianceLabel() {
        return transferApplianceLabel;
    }

    /**
     * @return Request identifier
     */
    public String getOpcRequestId() {
        return opcRequestId;
    }
}
