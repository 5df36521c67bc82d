/*
 * Holds three reply values, a request id, an eTag string and a TransferAppliance, fixed at
 * construction. Values flow from the nested Builder, set one by one or copied from an existing
 * response, into the package-private constructor via build(). Only getters are exposed afterward.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferAppliance;

public class UpdateTransferApplianceByXALabelAndSerialNoResponse {

    private String opcRequestId;

    private String eTag;

    private TransferAppliance transferAppliance;


    /**
     * Package-private; code elsewhere builds instances through Builder.build(). No argument is
     * checked for null.
     */
    UpdateTransferApplianceByXALabelAndSerialNoResponse(String opcRequestId, String eTag,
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
         * Overwrites all three builder fields from o, nulls included, and returns this; a null o
         * throws NullPointerException before any field changes.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(UpdateTransferApplianceByXALabelAndSerialNoResponse o) {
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
         * Passes the current values by reference, so later setter calls on this builder do not
         * alter a response already built.
         */
        public UpdateTransferApplianceByXALabelAndSerialNoResponse build() {
            return new UpdateTransferApplianceByXALabelAndSerialNoResponse(opcRequestId, eTag, transferAppliance);
        }

        public String toString() {
            return "UpdateTransferApplianceByXALabelAndSerialNoResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", eTag=" + this.eTag +
                    ", transferAppliance=" + this.transferAppliance +
                     ")";
        }
    }
}
