package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetBillingStatusRequest extends BmcRequest {

    /**
     * Only the constructor assigns this field. There is no setter here, so a built request's
     * tenant id does not change.
     */
    private String tenantId;

    /**
     * Package-private, so outside this package instances come from builder(). The tenant id is not
     * checked, and null is kept as given.
     */
    GetBillingStatusRequest(String tenantId) {
        super();
        this.tenantId = tenantId;
    }

    public static com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder builder() {
        return new com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder();
    }

    public static class Builder {
        private String tenantId;
        /**
         * Null unless set, in which case build() hands null to setInvocationCallback.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder copy(com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest o){
            // Replaces the builder's tenant id even when the source holds null. A null o throws
            // NullPointerException.
            tenantId(o.getTenantId());
            // Shares the source request's callback object rather than creating a new one.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetBillingStatusRequest as configured by this builder
         *
         * Note that this method takes calls to {@link com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetBillingStatusRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest build(){
            // The callback can only be attached after construction, since the constructor takes
            // just the tenant id.
            com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Unique tenant identifier
         * @param tenantId Unique tenant identifier
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }



        /**
         * Build the instance of GetBillingStatusRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetBillingStatusRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest buildWithoutInvocationCallback(){
            // Each call creates a new instance from the current tenant id.
            return new com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest(tenantId);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback is not included.
            return "GetBillingStatusRequest.Builder("
                    + "tenantId=" + tenantId
                    + ")";
        }
    };

    /**
     * @return Unique tenant identifier
     */
    public String getTenantId() {
        return tenantId;
    }
}
