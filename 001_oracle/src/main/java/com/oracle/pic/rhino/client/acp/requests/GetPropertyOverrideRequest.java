package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetPropertyOverrideRequest extends BmcRequest {

    /**
     * Both values are set only by the constructor. No setters exist in this class, so a built
     * request keeps them.
     */
    private String property;
    private String tenantId;

    /**
     * Package-private, so callers outside this package go through builder(). Property name and
     * tenant id are not validated, and null is stored unchanged.
     */
    GetPropertyOverrideRequest(String property,
                               String tenantId) {
        super();
        this.property = property;
        this.tenantId = tenantId;
    }

    public static com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder builder() {
        return new com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder();
    }

    public static class Builder {
        private String property;
        private String tenantId;
        /**
         * Null unless supplied. build() hands whatever is held here to setInvocationCallback.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder copy(com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest o){
            // Both fields are replaced even when the source holds null, discarding earlier setter
            // calls. A null o throws NullPointerException.
            property(o.getProperty());
            tenantId(o.getTenantId());
            // The source request's callback object is reused, not duplicated.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetPropertyOverrideRequest as configured by this builder
         *
         * Note that this method takes calls to {@link com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetPropertyOverrideRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest build(){
            // The callback is set after construction because the constructor takes only the
            // property and tenant id.
            com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Property name
         * @param property Property name
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder property(String property) {
            this.property = property;
            return this;
        }


        /**
         * Unique tenant identifier
         * @param tenantId Unique tenant identifier
         * @return this builder instance
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }



        /**
         * Build the instance of GetPropertyOverrideRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetPropertyOverrideRequest
         */
        public com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest buildWithoutInvocationCallback(){
            // Reads the property and tenant id as they stand now. Every call creates a separate
            // instance.
            return new com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest(property, tenantId);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback is left out.
            return "GetPropertyOverrideRequest.Builder("
                    + "property=" + property
                    + ", tenantId=" + tenantId
                    + ")";
        }
    };

    /**
     * @return Property name
     */
    public String getProperty() {
        return property;
    }

    /**
     * @return Unique tenant identifier
     */
    public String getTenantId() {
        return tenantId;
    }
}
