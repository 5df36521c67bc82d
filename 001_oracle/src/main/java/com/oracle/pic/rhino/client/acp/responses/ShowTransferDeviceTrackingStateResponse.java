/*
 * Holds the result of a tracking-state lookup for a transfer device: a request id, an eTag and a
 * TransferDeviceWithoutPassphrase, the same payload type ShowTransferDeviceResponse carries.
 * Values flow from builder() through the chained Builder setters to build(), which passes them to
 * the package-private constructor unchanged. No check runs on any value, so fields never set come
 * back as null from the getters, and no shown method alters a response after it is built.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferDeviceWithoutPassphrase;

public class ShowTransferDeviceTrackingStateResponse {

    private String opcRequestId;
    private String eTag;
    private TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase;

    /**
     * Package-private; argument order is request id, eTag, device, and build() depends on it
     * because the first two share the String type.
     */
    ShowTransferDeviceTrackingStateResponse(
            String opcRequestId, String eTag, TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;

        this.transferDeviceWithoutPassphrase = transferDeviceWithoutPassphrase;
    }

    public static ShowTransferDeviceTrackingStateResponse.Builder builder() {
        return new ShowTransferDeviceTrackingStateResponse.Builder();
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
         * Overwrites all three builder fields from o, nulls included; the device object is shared
         * with o rather than duplicated.
         */
        public ShowTransferDeviceTrackingStateResponse.Builder copy(ShowTransferDeviceTrackingStateResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferDeviceWithoutPassphrase(o.getTransferDeviceWithoutPassphrase());
            return this;
        }

        Builder() {
        }

        public ShowTransferDeviceTrackingStateResponse.Builder opcRequestId(String opcRequestId) {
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
         * Each call makes a new response from the builder's current state, so one builder can
         * yield several responses.
         */
        public ShowTransferDeviceTrackingStateResponse build() {
            return new ShowTransferDeviceTrackingStateResponse(opcRequestId, eTag, transferDeviceWithoutPassphrase);
        }

        @Override
        public String toString() {
            return "ShowTransferDeviceTrackingStateResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "eTag=" + this.eTag + ", " +
                    "transferDeviceWithoutPassphrase=" + this.transferDeviceWithoutPassphrase+
                    ")";
        }
    }
}
