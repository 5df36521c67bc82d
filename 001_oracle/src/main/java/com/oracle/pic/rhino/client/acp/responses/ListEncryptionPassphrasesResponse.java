/*
 * Holds the result of a list call for encryption passphrases: a request id string and one
 * MultipleTransferDeviceEncryptionPassphraseObjects value. Instances come from builder(), whose
 * Builder gathers the two values through chained setters and passes them to the package-private
 * constructor in build(). No shown method changes a response after construction, so the getters
 * return what the builder held at the moment build() ran. copy() lets a caller start a new builder
 * from an existing response and then override single fields.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.MultipleTransferDeviceEncryptionPassphraseObjects;

public class ListEncryptionPassphrasesResponse {

    private String opcRequestId;
    private MultipleTransferDeviceEncryptionPassphraseObjects multipleTransferDeviceEncryptionPassphraseObjects;

    /**
     * Package-private, so code outside this package must go through builder(); neither argument is
     * checked, so a null is kept as given and later returned by its getter.
     */
    ListEncryptionPassphrasesResponse(
            String opcRequestId, MultipleTransferDeviceEncryptionPassphraseObjects multipleTransferDeviceEncryptionPassphraseObjects) {
        this.opcRequestId = opcRequestId;

        this.multipleTransferDeviceEncryptionPassphraseObjects =
                multipleTransferDeviceEncryptionPassphraseObjects;
    }

    public static ListEncryptionPassphrasesResponse.Builder builder() {
        return new ListEncryptionPassphrasesResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public MultipleTransferDeviceEncryptionPassphraseObjects
            getMultipleTransferDeviceEncryptionPassphraseObjects() {
        return multipleTransferDeviceEncryptionPassphraseObjects;
    }

    public static class Builder {
        private String opcRequestId;
        private MultipleTransferDeviceEncryptionPassphraseObjects multipleTransferDeviceEncryptionPassphraseObjects;

        /**
         * Overwrites both builder fields with the values of o, including nulls, so call it before
         * any setter whose value should win.
         */
        public ListEncryptionPassphrasesResponse.Builder copy(ListEncryptionPassphrasesResponse o) {
            opcRequestId(o.getOpcRequestId());
            multipleTransferDeviceEncryptionPassphraseObjects(o.getMultipleTransferDeviceEncryptionPassphraseObjects());
            return this;
        }

        Builder() {
        }

        public ListEncryptionPassphrasesResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder multipleTransferDeviceEncryptionPassphraseObjects(MultipleTransferDeviceEncryptionPassphraseObjects multipleTransferDeviceEncryptionPassphraseObjects) {
            this.multipleTransferDeviceEncryptionPassphraseObjects = multipleTransferDeviceEncryptionPassphraseObjects;
            return this;
        }

        public ListEncryptionPassphrasesResponse build() {
            return new ListEncryptionPassphrasesResponse(opcRequestId, multipleTransferDeviceEncryptionPassphraseObjects);
        }

        @Override
        public String toString() {
            return "ListEncryptionPassphrasesResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "multipleTransferDeviceEncryptionPassphraseObjects=" + this.multipleTransferDeviceEncryptionPassphraseObjects+
                    ")";
        }
    }
}
