package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Parameters for listing appliance entitlements in a compartment, with fields for an entitlement
 * ID and a display name.
 */
public class ListTransferApplianceEntitlementRequest extends BmcRequest {

    /**
     * The ID of the compartment that the resource belongs to.
     *
     */
    private String compartmentId;

    /**
     * The appliance entitlement OCID.
     *
     */
    private String id;

    /**
     * The name of the resource.
     *
     */
    private String displayName;

    /**
     * Unique Oracle-assigned identifier for the request.
     *                             If you need to contact Oracle about a particular request, please provide the request ID.
     *
     */
    private String opcRequestId;

    /**
     * Four String arguments in the order compartmentId, id, displayName, opcRequestId. Any swap
     * compiles, so keep this order matching buildWithoutInvocationCallback.
     */
    ListTransferApplianceEntitlementRequest(String compartmentId, String id, String displayName, String opcRequestId) {
        this.compartmentId = compartmentId;
        this.id = id;
        this.displayName = displayName;
        this.opcRequestId = opcRequestId;
    }

    public static ListTransferApplianceEntitlementRequest.Builder builder() {
        return new ListTransferApplianceEntitlementRequest.Builder();
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getId() {
        return this.id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public static class Builder {

        private String compartmentId;

        private String id;

        private String displayName;

        private String opcRequestId;

        private Consumer<Invocation.Builder> invocationCallback = null;
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public ListTransferApplianceEntitlementRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public ListTransferApplianceEntitlementRequest.Builder copy(ListTransferApplianceEntitlementRequest o) {
            // All four values and the callback come from the source, nulls included, which clears
            // anything set here before.
            compartmentId(o.getCompartmentId());

            id(o.getId());

            displayName(o.getDisplayName());

            opcRequestId(o.getOpcRequestId());

            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ListTransferApplianceEntitlementRequest as configured by this builder
         *
         * Note that this method takes calls to {@link ListTransferApplianceEntitlementRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link ListTransferApplianceEntitlementRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ListTransferApplianceEntitlementRequest
         */
        public ListTransferApplianceEntitlementRequest build(){
            // Construction and callback attachment are separate steps, and a null callback is
            // attached as null.
            ListTransferApplianceEntitlementRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            return request;
        }

        Builder() {
        }

        public ListTransferApplianceEntitlementRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public ListTransferApplianceEntitlementRequest.Builder id(String id) {
            this.id = id;
            return this;
        }

        public ListTransferApplianceEntitlementRequest.Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ListTransferApplianceEntitlementRequest.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Build the instance of ListTransferApplianceEntitlementRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link ListTransferApplianceEntitlementRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link ListTransferApplianceEntitlementRequest.Builder#build()} does.
         *
         * This is a convenience method to allow for fluent chaining syntax. However, it is generally
         * preferred to use the {@link ListTransferApplianceEntitlementRequest.Builder#build()} method to build an instance.
         *
         * @return instance of ListTransferApplianceEntitlementRequest
         */
        public ListTransferApplianceEntitlementRequest buildWithoutInvocationCallback(){
            // None of the values is checked, so a request without a compartment ID is built
            // without error.
            return new ListTransferApplianceEntitlementRequest(compartmentId, id, displayName, opcRequestId);
        }

        @java.lang.Override
        public String toString() {
            // Every field is printed verbatim, with unset ones shown as null.
            return "ListTransferApplianceEntitlementRequest.Builder(compartmentId=" + this.compartmentId + ", id=" + this.id + ", displayName=" + this.displayName + ", opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
