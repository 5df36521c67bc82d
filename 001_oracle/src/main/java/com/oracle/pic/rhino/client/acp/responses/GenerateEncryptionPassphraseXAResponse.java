/*
 * Combines two strings, opcRequestId and eTag, with a TransferApplianceEncryptionPassphrase in a
 * value that has getters but no setters. Values flow from builder() through the chained setters to
 * build(), which calls the package-private constructor with the three fields in declared order.
 * eTag is read back through getETag. No method here changes a field once the response exists.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferApplianceEncryptionPassphrase;

public class GenerateEncryptionPassphraseXAResponse {

    private String opcRequestId;
    private String eTag;
    private TransferApplianceEncryptionPassphrase transferApplianceEncryptionPassphrase;

    /**
     * Both leading parameters are String, so the compiler cannot catch opcRequestId and eTag
     * passed in the wrong order; build() supplies them correctly. Arguments are stored without
     * validation, and the passphrase object is shared with the caller, not copied.
     */
    GenerateEncryptionPassphraseXAResponse(String opcRequestId, String eTag, TransferApplianceEncryptionPassphrase transferApplianceEncryptionPassphrase) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.transferApplianceEncryptionPassphrase = transferApplianceEncryptionPassphrase;
    }

    public static GenerateEncryptionPassphraseXAResponse.Builder builder() {
        return new GenerateEncryptionPassphraseXAResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public TransferApplianceEncryptionPassphrase getTransferApplianceEncryptionPassphrase() {
        return transferApplianceEncryptionPassphrase;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private TransferApplianceEncryptionPassphrase transferApplianceEncryptionPassphrase;

        /**
         * Copies all three values from o, mapping getETag to the eTag setter, and discards earlier
         * settings; a null o throws NullPointerException.
         */
        public GenerateEncryptionPassphraseXAResponse.Builder copy(GenerateEncryptionPassphraseXAResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferApplianceEncryptionPassphrase(o.getTransferApplianceEncryptionPassphrase());
            return this;
        }

        Builder() {
        }

        public GenerateEncryptionPassphraseXAResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public GenerateEncryptionPassphraseXAResponse.Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public GenerateEncryptionPassphraseXAResponse.Builder transferApplianceEncryptionPassphrase(TransferApplianceEncryptionPassphrase transferApplianceEncryptionPassphrase) {
            this.transferApplianceEncryptionPassphrase = transferApplianceEncryptionPassphrase;
            return this;
        }

        /**
         * Any field that was not set is passed as null. For example, setting only eTag "e1" yields
         * getETag() "e1", while the other two getters return null.
         */
        public GenerateEncryptionPassphraseXAResponse build() {
            return new GenerateEncryptionPassphraseXAResponse(this.opcRequestId, this.eTag, this.transferApplianceEncryptionPassphrase);
        }

        @java.lang.Override
        public String toString() {
            // Renders each field by string concatenation, printing null fields as "null" and the
            // passphrase object through its own toString.
            return "GenerateEncryptionPassphraseXAResponse.Builder(opcRequestId=" + this.opcRequestId + ", eTag=" + this.eTag + ", transferApplianceEncryptionPassphrase=" + this.transferApplianceEncryptionPassphrase + ")";
        }
    }

}
