package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Parameters for reading one appliance entitlement. Instances come only from the builder, because
 * the constructor is package-private, and no field is checked for null or blank here.
 */
public class GetTransferApplianceEntitlementRequest extends BmcRequest {

    /**
     * The appliance entitlement OCID.
     *
     */
    private String id;

    /**
     * A token that uniquely identifies a request so it can be retried in case of a timeout or
     * server error without risk of executing that same action again.
     *
     */
    private String opcRetryToken;

    /**
     * Unique Oracle-assigned identifier for the request.
     *                             If you need to contact Oracle about a particular request, please provide the request ID.
     *
     */
    private String opcRequestId;

    /**
     * All three arguments are Strings, so a swapped order still compiles. Keep this order matching
     * buildWithoutInvocationCallback.
     */
    GetTransferApplianceEntitlementRequest(String id, String opcRetryToken, String opcRequestId) {
        this.id = id;
        this.opcRetryToken = opcRetryToken;
        this.opcRequestId = opcRequestId;
    }

    public static GetTransferApplianceEntitlementRequest.Builder builder() {
        return new GetTransferApplianceEntitlementRequest.Builder();
    }

    public String getId() {
        return this.id;
    }

    public String getOpcRetryToken() {
        return this.opcRetryToken;
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public static class Builder {

        private String id;

        private String opcRetryToken;

        private String opcRequestId;

        /**
         * Stays null unless invocationCallback is called, and build passes that null straight on
         * to the request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetTransferApplianceEntitlementRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public GetTransferApplianceEntitlementRequest.Builder copy(GetTransferApplianceEntitlementRequest o) {
            // Every field is overwritten, null values included, so anything set on this builder
            // before copy is lost where the source left it unset.
            id(o.getId());

            opcRetryToken(o.getOpcRetryToken());

            opcRequestId(o.getOpcRequestId());

            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetTransferApplianceEntitlementRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferApplianceEntitlementRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferApplianceEntitlementRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of GetTransferApplianceEntitlementRequest
         */
        public GetTransferApplianceEntitlementRequest build(){
            // The request is built first and the callback is attached afterwards, so build and
            // buildWithoutInvocationCallback differ only in this one step.
            GetTransferApplianceEntitlementRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        public GetTransferApplianceEntitlementRequest.Builder id(String id) {
            this.id = id;
            return this;
        }

        public GetTransferApplianceEntitlementRequest.Builder opcRetryToken(String opcRetryToken) {
            this.opcRetryToken = opcRetryToken;
            return this;
        }

        public GetTransferApplianceEntitlementRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Build the instance of GetTransferApplianceEntitlementRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link GetTransferApplianceEntitlementRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferApplianceEntitlementRequest.Builder#build()} does.
         *
         * This is a convenience method to allow for fluent chaining syntax. However, it is generally
         * preferred to use the {@link GetTransferApplianceEntitlementRequest.Builder#build()} method to build an instance.
         *
         * @return instance of GetTransferApplianceEntitlementRequest
         */
        public GetTransferApplianceEntitlementRequest buildWithoutInvocationCallback(){
            return new GetTransferApplianceEntitlementRequest(id, opcRetryToken, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            // Prints the retry token and request ID verbatim, with unset values shown as null.
            return "GetTransferApplianceEntitlementRequest.Builder(id=" + this.id + ", opcRetryToken=" + this.opcRetryToken + ", opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
