package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetNextReceivedTransferApplianceRequest extends BmcRequest {

    /**
     * Holds no state of its own. The only thing that can be configured is the invocation callback
     * kept by the base class.
     */
    GetNextReceivedTransferApplianceRequest() {
        super();
    }

    public static GetNextReceivedTransferApplianceRequest.Builder builder() {
        return new GetNextReceivedTransferApplianceRequest.Builder();
    }

    public static class Builder {
        /**
         * Null by default, and build() then passes null to setInvocationCallback.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public GetNextReceivedTransferApplianceRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public GetNextReceivedTransferApplianceRequest.Builder copy(GetNextReceivedTransferApplianceRequest o){
            // With no fields to copy, this only takes over the source request's callback object,
            // replacing any callback set here.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetNextReceivedTransferApplianceRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetNextReceivedTransferApplianceRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetNextReceivedTransferApplianceRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetNextReceivedTransferApplianceRequest
         */
        public GetNextReceivedTransferApplianceRequest build(){
            // The callback is attached after construction, since the constructor takes no
            // arguments.
            GetNextReceivedTransferApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }





        /**
         * Build the instance of GetNextReceivedTransferApplianceRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link GetNextReceivedTransferApplianceRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link GetNextReceivedTransferApplianceRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetNextReceivedTransferApplianceRequest
         */
        public GetNextReceivedTransferApplianceRequest buildWithoutInvocationCallback(){
            // Every call returns a fresh instance. Instances differ only in the callback that
            // build() attaches.
            return new GetNextReceivedTransferApplianceRequest();
        }

        @java.lang.Override
        public String toString() {
            // The parentheses are always empty: the builder holds nothing but the callback, and
            // the callback is not printed.
            return "GetNextReceivedTransferApplianceRequest.Builder("
                    + ")";
        }
    };

}
