/*
 * Holds three reply values of this update call: a request id, an eTag string and a
 * TransferAppliance. The nested Builder gathers them, and build() passes them to the
 * package-private constructor. Once built, the response offers only getters, and the values cannot
 * be replaced through this class.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferAppliance;

public class UpdateTransferApplianceSerialNoResponse {

    private String opcRequestId;

    private String eTag;

    private TransferAppliance transferAppliance;


    /**
     * Package-private; each argument, null or not, is stored unchanged.
     */
    UpdateTransferApplianceSerialNoResponse(String opcRequestId, String eTag,
                                            TransferAppliance transferAppliance) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.transferAppliance = transferAppliance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public TransferAppliance getTransferAppliance() {
        return transferAppliance;
    }


    public static class Builder {
        /**
         * Copies all three values from o into this builder, overwriting any set before, and
         * returns this; a null o throws NullPointerException.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(UpdateTransferApplianceSerialNoResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferAppliance(o.getTransferAppliance());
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

        private TransferAppliance transferAppliance;

        public Builder transferAppliance(TransferAppliance transferAppliance) {
            this.transferAppliance = transferAppliance;
            return this;
        }

        /**
         * Values are passed by reference, so a TransferAppliance mutated elsewhere is seen by
         * every response built with it; unset fields are null.
         */
        public UpdateTransferApplianceSerialNoResponse build() {
            return new UpdateTransferApplianceSerialNoResponse(opcRequestId, eTag, transferAppliance);
        }

        public String toString() {
            return "UpdateTransferApplianceSerialNoResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", eTag=" + this.eTag +
                    ", transferAppliance=" + this.transferAppliance +
                     ")";
        }
    }
}
