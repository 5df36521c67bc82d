/*
 * Groups the opcRequestId, the etag and a TransferAppliance model object returned when a transfer
 * appliance is created. The nested Builder collects the three values in any order through chained
 * setters, and build passes them to the package-private constructor. builder() is how code outside
 * this package starts one.
 */
package com.oracle.pic.rhino.responses;

import com.oracle.pic.rhino.model.TransferAppliance;

public class CreateTransferApplianceResponse {
    private String opcRequestId;
    private String etag;
    /**
     * Holds the same reference the builder was given with no copy made, so changes to that object
     * are seen through getTransferAppliance.
     */
    private TransferAppliance transferAppliance;

    CreateTransferApplianceResponse(String opcRequestId, String etag, TransferAppliance transferAppliance) {
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.transferAppliance = transferAppliance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getEtag() {
        return etag;
    }

    public TransferAppliance getTransferAppliance() {
        return transferAppliance;
    }

    public static class Builder {
        private String opcRequestId;
        private String etag;
        private TransferAppliance transferAppliance;

        /**
         * Copies all three values through the getters, sharing the same TransferAppliance
         * reference; a null argument throws NullPointerException.
         */
        public Builder copy(CreateTransferApplianceResponse o) {
            opcRequestId(o.getOpcRequestId());
            etag(o.getEtag());
            transferAppliance(o.getTransferAppliance());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder etag(String etag) {
            this.etag = etag;
            return this;
        }

        public Builder transferAppliance(TransferAppliance transferAppliance) {
            this.transferAppliance = transferAppliance;
            return this;
        }

        public CreateTransferApplianceResponse build() {
            return new CreateTransferApplianceResponse(opcRequestId, etag, transferAppliance);
        }

        @Override
        public String toString() {
            // Concatenation calls the appliance's own toString and prints null for any unset
            // field.
            return "CreateTransferApplianceResponse.Builder(opcRequestId=" + this.opcRequestId + ", etag=" + this.etag + ", transferAppliance=" + this.transferAppliance + ")";
        }
    }
}
