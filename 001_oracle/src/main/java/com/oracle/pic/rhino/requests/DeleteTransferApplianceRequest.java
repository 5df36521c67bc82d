package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Other packages cannot call the constructor, so instances come from the builder. Its Lombok build
 * step is renamed so that build() can add the callback.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class DeleteTransferApplianceRequest extends BmcRequest {


    /**
     * No null check is made here or in the builder.
     */
    private String id;

    public String getId() {
        return id;
    }

    /**
     * Label of the transfer appliance.
     * 
     */
    private String transferApplianceLabel;

    public String getTransferApplianceLabel() {
        return transferApplianceLabel;
    }


    /**
     * Lombok supplies the id and label setters. The callback setter is declared here because the
     * callback is kept in the inherited request state.
     */
    public static class Builder {
        /**
         * Callback applied to the invocation builder.
         * 
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DeleteTransferApplianceRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         *  Copy method to populate the builder with values from the given instance.
         *
         */
        public DeleteTransferApplianceRequest.Builder copy(DeleteTransferApplianceRequest o) {
            id(o.getId());
            transferApplianceLabel(o.getTransferApplianceLabel());
            // Without this line a copy made with build() would lose the original's callback.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         *  Build the instance of {@link DeleteTransferApplianceRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link DeleteTransferApplianceRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link DeleteTransferApplianceRequest.Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of {@link DeleteTransferApplianceRequest}
         */
        public DeleteTransferApplianceRequest build() {
            DeleteTransferApplianceRequest __instance = buildWithoutInvocationCallback();
            // The callback can only be set after the instance exists. It is set even when it is
            // null.
            __instance.setInvocationCallback(invocationCallback);
            return __instance;
        }
    }

}
