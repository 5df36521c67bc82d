package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * The constructor is package-private, so other packages must use the builder. Lombok's build step
 * is renamed so that build() can attach the callback.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class GetTransferApplianceEncryptionPassphraseRequest extends BmcRequest {


    /**
     * Nothing here or in the builder rejects a null id.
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
     * Lombok supplies the id and label setters. The callback is kept outside this class's fields,
     * so its setter is written by hand.
     */
    public static class Builder {
        /**
         * Callback applied to the invocation builder.
         * 
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public GetTransferApplianceEncryptionPassphraseRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         *  Copy method to populate the builder with values from the given instance.
         *
         */
        public GetTransferApplianceEncryptionPassphraseRequest.Builder copy(GetTransferApplianceEncryptionPassphraseRequest o) {
            id(o.getId());
            transferApplianceLabel(o.getTransferApplianceLabel());
            // The callback is copied too, so a copy finished with build() applies the same
            // callback.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         *  Build the instance of {@link GetTransferApplianceEncryptionPassphraseRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferApplianceEncryptionPassphraseRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferApplianceEncryptionPassphraseRequest.Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of {@link GetTransferApplianceEncryptionPassphraseRequest}
         */
        public GetTransferApplianceEncryptionPassphraseRequest build() {
            GetTransferApplianceEncryptionPassphraseRequest __instance = buildWithoutInvocationCallback();
            // The callback is set once the instance exists, because the constructor has no
            // parameter for it. It is set even when null.
            __instance.setInvocationCallback(invocationCallback);
            return __instance;
        }
    }

}
