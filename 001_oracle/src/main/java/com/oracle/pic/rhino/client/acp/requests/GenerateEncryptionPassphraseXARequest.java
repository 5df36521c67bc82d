package com.oracle.pic.rhino.client.acp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.acp.model.DummyRequestBody;

/**
 * What the SDK caller will instantiate and pass in to the SDK to make a request.
 */
public class GenerateEncryptionPassphraseXARequest extends BmcRequest {

    /**
     * Set only by the constructor. This class has getters but no setters, so a built request keeps
     * the values the builder held when it was built.
     */
    private String transferJobLabel;
    private String transferApplianceLabel;
    private DummyRequestBody dummyRequestBody;

    /**
     * Package-private, so callers outside this package must use builder(). No argument is checked,
     * and a null for any of the three is stored as is.
     */
    GenerateEncryptionPassphraseXARequest(String transferJobLabel,
                                          String transferApplianceLabel,
                                          DummyRequestBody dummyRequestBody) {
        super();
        this.transferJobLabel = transferJobLabel;
        this.transferApplianceLabel = transferApplianceLabel;
        this.dummyRequestBody = dummyRequestBody;
    }

    public static GenerateEncryptionPassphraseXARequest.Builder builder() {
        return new GenerateEncryptionPassphraseXARequest.Builder();
    }

    public static class Builder {
        private String transferJobLabel;
        private String transferApplianceLabel;
        private DummyRequestBody dummyRequestBody;
        /**
         * Starts as null, so build() passes null to setInvocationCallback unless a callback was
         * supplied. The setter returns the builder so calls can be chained.
         */
        private Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;public GenerateEncryptionPassphraseXARequest.Builder invocationCallback(Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback){
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         * @param o instance to copy from
         */
        public GenerateEncryptionPassphraseXARequest.Builder copy(GenerateEncryptionPassphraseXARequest o){
            // Every field is overwritten, even with null, so anything set on this builder before
            // copy is lost. A null o throws NullPointerException here.
            transferJobLabel(o.getTransferJobLabel());
            transferApplianceLabel(o.getTransferApplianceLabel());
            dummyRequestBody(o.getDummyRequestBody());
            // The callback object is carried over by reference, so the source request and requests
            // built from this builder share it.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of GenerateEncryptionPassphraseXARequest as configured by this builder
         *
         * Note that this method takes calls to {@link GenerateEncryptionPassphraseXARequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GenerateEncryptionPassphraseXARequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * This is the preferred method to build an instance.
         * @return new instance of GenerateEncryptionPassphraseXARequest
         */
        public GenerateEncryptionPassphraseXARequest build(){
            // The instance is created first and the callback attached afterwards, because the
            // constructor has no parameter for it.
            GenerateEncryptionPassphraseXARequest request = buildWithoutInvocationCallback();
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
        public GenerateEncryptionPassphraseXARequest.Builder transferJobLabel(String transferJobLabel) {
            this.transferJobLabel = transferJobLabel;
            return this;
        }


        /**
         * transferApplianceLabel to be passed into request
         * @param transferApplianceLabel transferApplianceLabel
         * @return this builder instance
         */
        public GenerateEncryptionPassphraseXARequest.Builder transferApplianceLabel(String transferApplianceLabel) {
            this.transferApplianceLabel = transferApplianceLabel;
            return this;
        }


        /**
         * DummyRequestBody to be passed into request
         * @param dummyRequestBody Dummy request body
         * @return this builder instance
         */
        public GenerateEncryptionPassphraseXARequest.Builder dummyRequestBody(DummyRequestBody dummyRequestBody) {
            this.dummyRequestBody = dummyRequestBody;
            return this;
        }



        /**
         * Build the instance of GenerateEncryptionPassphraseXARequest as configured by this builder
         *
         * Note that this method does not take into account calls to {@link GenerateEncryptionPassphraseXARequest.Builder#invocationCallback(Consumer)},
         * while the method {@link GenerateEncryptionPassphraseXARequest.Builder#build} does.
         *
         *
         * @see #build
         * @return new instance of GenerateEncryptionPassphraseXARequest
         */
        public GenerateEncryptionPassphraseXARequest buildWithoutInvocationCallback(){
            // Reads the builder's current fields. Later setter calls on this builder do not affect
            // an instance already returned, and each call yields a new instance.
            return new GenerateEncryptionPassphraseXARequest(transferJobLabel, transferApplianceLabel, dummyRequestBody);
        }

        @java.lang.Override
        public String toString() {
            // The invocation callback is left out of this text. dummyRequestBody is shown through
            // its own toString, or as "null" when unset.
            return "GenerateEncryptionPassphraseXARequest.Builder("
                    + "transferJobLabel=" + transferJobLabel
                    + ", transferApplianceLabel=" + transferApplianceLabel
                    + ", dummyRequestBody=" + dummyRequestBody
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

    /**
     * @return dummy request body object.
     */
    public DummyRequestBody getDummyRequestBody() {
        return dummyRequestBody;
    }
}
