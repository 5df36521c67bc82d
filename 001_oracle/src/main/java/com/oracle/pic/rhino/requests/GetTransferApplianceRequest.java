package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Parameters for reading one transfer appliance, identified by a resource ID and an appliance
 * label. Instances come only from the builder, since the constructor is package-private.
 */
public class GetTransferApplianceRequest extends BmcRequest {

    /**
     * The resource ID.
     *
     */
    private String id;

    /**
     * The label of the Transfer Appliance that the operator will be retrieving information about.
     *
     */
    private String transferApplianceLabel;

    /**
     * Both arguments are Strings, so swapping id and transferApplianceLabel compiles without
     * warning. The order must match buildWithoutInvocationCallback.
     */
    GetTransferApplianceRequest(String id, String transferApplianceLabel) {
        this.id = id;
        this.transferApplianceLabel = transferApplianceLabel;
    }

    public static GetTransferApplianceRequest.Builder builder() {
        return new GetTransferApplianceRequest.Builder();
    }

    public String getId() {
        return this.id;
    }

    public String getTransferApplianceLabel() {
        return this.transferApplianceLabel;
    }

    public static class Builder {

        private String id;

        private String transferApplianceLabel;

        private Consumer<Invocation.Builder> invocationCallback = null;
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetTransferApplianceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public GetTransferApplianceRequest.Builder copy(GetTransferApplianceRequest o) {
            id(o.getId());

            // copy replaces both values even when the source holds null, which discards anything
            // set on this builder before.
            transferApplianceLabel(o.getTransferApplianceLabel());

            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetTransferApplianceRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferApplianceRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferApplianceRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of GetTransferApplianceRequest
         */
        public GetTransferApplianceRequest build(){
            // Building without the callback and attaching it afterwards keeps one construction
            // path for both build methods.
            GetTransferApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        public GetTransferApplianceRequest.Builder id(String id) {
            this.id = id;
            return this;
        }

        public GetTransferApplianceRequest.Builder transferApplianceLabel(String transferApplianceLabel) {
            this.transferApplianceLabel = transferApplianceLabel;
            return this;
        }

        /**
         * Build the instance of GetTransferApplianceRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link GetTransferApplianceRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferApplianceRequest.Builder#build()} does.
         *
         * This is a convenience method to allow for fluent chaining syntax. However, it is generally
         * preferred to use the {@link GetTransferApplianceRequest.Builder#build()} method to build an instance.
         *
         * @return instance of GetTransferApplianceRequest
         */
        public GetTransferApplianceRequest buildWithoutInvocationCallback(){
            // Neither value is checked, so a request with null fields is returned as is.
            return new GetTransferApplianceRequest(id, transferApplianceLabel);
        }

        @java.lang.Override
        public String toString() {
            return "GetTransferApplianceRequest.Builder(id=" + this.id + ", transferApplianceLabel=" + this.transferApplianceLabel + ")";
        }
    }
}
