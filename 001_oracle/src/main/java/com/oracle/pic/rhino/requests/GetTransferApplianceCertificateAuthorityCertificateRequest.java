package com.oracle.pic.rhino.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * Construction from other packages must go through the builder. Lombok's build step carries the
 * longer name so that build() can wrap it and add the callback.
 */
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
public class GetTransferApplianceCertificateAuthorityCertificateRequest extends BmcRequest {


    /**
     * No null check is made, so an unset id stays null.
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
     * Lombok adds setters for id and transferApplianceLabel. The invocation callback has no field
     * in this class, so its setter and storage are declared here.
     */
    public static class Builder {
        /**
         * Callback applied to the invocation builder.
         * 
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public GetTransferApplianceCertificateAuthorityCertificateRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         *  Copy method to populate the builder with values from the given instance.
         *
         */
        public GetTransferApplianceCertificateAuthorityCertificateRequest.Builder copy(GetTransferApplianceCertificateAuthorityCertificateRequest o) {
            id(o.getId());
            transferApplianceLabel(o.getTransferApplianceLabel());
            // Leaving this line out would make copies lose the callback when built with build().
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         *  Build the instance of {@link GetTransferApplianceCertificateAuthorityCertificateRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link GetTransferApplianceCertificateAuthorityCertificateRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)} into account,
         * while the method {@link GetTransferApplianceCertificateAuthorityCertificateRequest.Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of {@link GetTransferApplianceCertificateAuthorityCertificateRequest}
         */
        public GetTransferApplianceCertificateAuthorityCertificateRequest build() {
            GetTransferApplianceCertificateAuthorityCertificateRequest __instance = buildWithoutInvocationCallback();
            // The callback is attached only after the instance is constructed, since the
            // constructor does not take it. A null value is stored unchanged.
            __instance.setInvocationCallback(invocationCallback);
            return __instance;
        }
    }

}
