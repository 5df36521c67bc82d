package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Callers outside this package must use the builder. Lombok's build step is renamed so that
 * build() can attach the callback.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class DeleteTransferPackageRequest extends BmcRequest {


    /**
     * Nothing here rejects a null id.
     */
    private String id;

    public String getId() {
        return id;
    }

    /**
     * Label of the transfer package.
     * 
     */
    private String transferPackageLabel;

    public String getTransferPackageLabel() {
        return transferPackageLabel;
    }


    /**
     * Lombok generates the id and label setters. The callback setter is declared here because the
     * callback is not a field of this class.
     */
    public static class Builder {
        /**
         * Callback applied to the invocation builder.
         * 
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public DeleteTransferPackageRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         *  Copy method to populate the builder with values from the given instance.
         *
         */
        public DeleteTransferPackageRequest.Builder copy(DeleteTransferPackageRequest o) {
            id(o.getId());
            transferPackageLabel(o.getTransferPackageLabel());
            // The callback is included so that a copy finished with build() keeps it.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         *  Build the instance of {@link DeleteTransferPackageRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link DeleteTransferPackageRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link DeleteTransferPackageRequest.Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of {@link DeleteTransferPackageRequest}
         */
        public DeleteTransferPackageRequest build() {
            DeleteTransferPackageRequest __instance = buildWithoutInvocationCallback();
            // The callback is set after construction because the constructor does not accept it.
            // It is always set, even when null.
            __instance.setInvocationCallback(invocationCallback);
            return __instance;
        }
    }

}
