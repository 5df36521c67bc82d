package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GetEncryptionPassphraseRequest extends BmcRequest {

    /**
     * Both labels are set only in the constructor. This class has no setters, so a built request
     * keeps them unchanged.
     */
    private String transferJobLabel;
    private String transferApplianceLabel;

    /**
     * Package-private: code outside this package has to use builder(). Labels are not validated,
     * and null is stored as given.
     */
    GetEncryptionPassphraseRequest(String transferJobLabel,
                                   String transferApplianceLabel) {
        super();
        this.transferJobLabel = transferJobLabel;
        this.transferApplianceLabel = transferApplianceLabel;
    }

    public static GetEncryptionPassphraseRequest.Builder builder() {
        return new GetEncryptionPassphraseRequest.Builder();
    }

    public static class Builder {
        private String transferJobLabel;
        private String transferApplianceLabel;
        /**
         * Starts null, so build() passes null to setInvocationCallback unless one was supplied.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public GetEncryptionPassphraseRequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public GetEncryptionPassphraseRequest.Builder copy(GetEncryptionPassphraseRequest o){
            // Both labels are overwritten even when the source holds null, discarding any earlier
            // setter calls. A null o throws NullPointerException.
            transferJobLabel(o.getTransferJobLabel());
            transferApplianceLabel(o.getTransferApplianceLabel());
            // The source request and the rebuilt one share the same callback object.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GetEncryptionPassphraseRequest as configured by this builder
         *
         * Note that this method takes calls to {@link GetEncryptionPassphraseRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetEncryptionPassphraseRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GetEncryptionPassphraseRequest
         */
        public GetEncryptionPassphraseRequest build(){
            // The callback is attached only after construction, since the constructor takes the
            // two labels alone.
            GetEncryptionPassphraseRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }


        /**
         * Transfer Job Label to be passed into request
         * @param transferJobLabel transfer job label
         * @return this builder instance
         */
        public GetEncryptionPassphraseRequest.Builder transferJobLabel(String transferJobLabel) {
            this.transferJobLabel = transferJobLabel;
            return this;
        }


        /**
         * transferApplianceLabel to be passed into request
         * @param transferApplianceLabel transferApplianceLabel
         * @return this builder instance
         */
        public GetEncryptionPassphraseRequest.Builder transferApplianceLabel(String transferApplianceLabel) {
            this.transferApplianceLabel = transferApplianceLabel;
            return this;
        }



        /**
         * Build the instance of GetEncryptionPassphraseRequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link GetEncryptionPassphraseRequest.Builder#invocationCallback(Consumer)},
         * while the method {@link GetEncryptionPassphraseRequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GetEncryptionPassphraseRequest
         */
        public GetEncryptionPassphraseRequest buildWithoutInvocationCallback(){
            // Reads both labels as they are now. Each call yields a new, separate instance.
            return new GetEncryptionPassphraseRequest(transferJobLabel, transferApplianceLabel);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback is not shown.
            return "GetEncryptionPassphraseRequest.Builder("
                    + "transferJobLabel=" + transferJobLabel
                    + ", transferApplianceLabel=" + transferApplianceLabel
                    + ")";
        }
    };

    /**
     * @return transfer job label.
     */
    public String getTransferJobLabel() {
        return transferJobLabel;
    }

    /**
     * @return transfer appliance label.
     */
    public String getTransferApplianceLabel() {
        return transferApplianceLabel;
    }
}
