/*
 * Holds the result of showing a transfer device: a request id, an eTag and a
 * TransferDeviceWithoutPassphrase value. A caller takes a Builder from builder(), sets fields in
 * any order, and calls build(), which forwards them to the package-private constructor. The device
 * field and its getter use TransferDeviceWithoutPassphrase throughout, so this response carries no
 * separate passphrase field. Unset fields stay null because nothing validates input.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferDeviceWithoutPassphrase;

public class ShowTransferDeviceResponse {

    private String opcRequestId;

    private String eTag;
    private TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase;

    /**
     * The two String parameters come first, request id then eTag; build() must keep this order
     * since a swap would still compile.
     */
    ShowTransferDeviceResponse(
            String opcRequestId, String eTag, TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;

        this.transferDeviceWithoutPassphrase =
                transferDeviceWithoutPassphrase;
    }

    public static ShowTransferDeviceResponse.Builder builder() {
        return new ShowTransferDeviceResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public TransferDeviceWithoutPassphrase getTransferDeviceWithoutPassphrase() {
        return transferDeviceWithoutPassphrase;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase;

        /**
         * Copies every field from o by reference, replacing prior builder values; setters called
         * later win.
         */
        public ShowTransferDeviceResponse.Builder copy(ShowTransferDeviceResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferDeviceWithoutPassphrase(o.getTransferDeviceWithoutPassphrase());
            return this;
        }

        Builder() {
        }

        public ShowTransferDeviceResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder transferDeviceWithoutPassphrase(TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase) {
            this.transferDeviceWithoutPassphrase = transferDeviceWithoutPassphrase;
            return this;
        }

        /**
         * Creates a new response per call from the builder's current references.
         */
        public ShowTransferDeviceResponse build() {
            return new ShowTransferDeviceResponse(opcRequestId, eTag, transferDeviceWithoutPassphrase);
        }

        @Override
        public String toString() {
            // Prints the builder's pending values, null for anything unset.
            return "ShowTransferDeviceResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "eTag=" + this.eTag + ", " +
                    "transferDeviceWithoutPassphrase=" + this.transferDeviceWithoutPassphrase+
                    ")";
        }
    }
}
