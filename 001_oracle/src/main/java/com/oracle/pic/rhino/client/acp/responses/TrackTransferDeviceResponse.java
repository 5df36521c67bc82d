/*
 * Carries the outcome of a track-transfer-device call as three values: a request id, an eTag
 * string and a TransferDeviceWithoutPassphrase. Values are gathered in the nested Builder and
 * passed to the package-private constructor by build(). Afterwards the response offers only
 * getters, so the values cannot be changed through this class.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferDeviceWithoutPassphrase;

public class TrackTransferDeviceResponse {

    private String opcRequestId;

    private String eTag;

    private TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase;


    /**
     * Stores each argument as given, with no null checks or validation.
     */
    TrackTransferDeviceResponse(String opcRequestId, String eTag,
                                TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.transferDeviceWithoutPassphrase = transferDeviceWithoutPassphrase;
    }

    /**
     * Returns a fresh, empty builder; since the Builder constructor is package-private, this is
     * how code in other packages obtains one.
     */
    public static Builder builder() {
        return new Builder();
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
        /**
         * Replaces all three builder fields with o's values, even null ones, and returns this so
         * further setters can override single fields.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(TrackTransferDeviceResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferDeviceWithoutPassphrase(o.getTransferDeviceWithoutPassphrase());
            return this;
        }

        Builder() {
        }

        private String opcRequestId;

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        private String eTag;

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        private TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase;

        public Builder transferDeviceWithoutPassphrase(
                TransferDeviceWithoutPassphrase transferDeviceWithoutPassphrase) {
            this.transferDeviceWithoutPassphrase = transferDeviceWithoutPassphrase;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new response from the current field values,
         * and fields never set stay null.
         */
        public TrackTransferDeviceResponse build() {
            return new TrackTransferDeviceResponse(opcRequestId, eTag,
                    transferDeviceWithoutPassphrase);
        }

        public String toString() {
            return "TrackTransferDeviceResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", eTag=" + this.eTag +
                    ", transferDeviceWithoutPassphrase=" + this.transferDeviceWithoutPassphrase +
                     ")";
        }
    }
}
