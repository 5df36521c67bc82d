/*
 * Holds the result of showing a single transfer appliance: a request id, an eTag string and the
 * TransferAppliance itself. Builder collects the three values through chained setters and build()
 * hands them to the package-private constructor in request id, eTag, appliance order. Neither side
 * validates or copies anything, so unset fields read back as null and the appliance object is
 * shared between builder and response.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferAppliance;

public class ShowTransferApplianceResponse {

    private String opcRequestId;

    private String eTag;
    private TransferAppliance transferAppliance;

    /**
     * Not public, so code outside this package creates instances only through builder() and
     * build().
     */
    ShowTransferApplianceResponse(
            String opcRequestId, String eTag, TransferAppliance transferAppliance) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;

        this.transferAppliance = transferAppliance;
    }

    public static ShowTransferApplianceResponse.Builder builder() {
        return new ShowTransferApplianceResponse.Builder();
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
        private String opcRequestId;
        private String eTag;
        private TransferAppliance transferAppliance;

        /**
         * Overwrites all three builder fields with o's values; adjust single fields with setters
         * after this call.
         */
        public ShowTransferApplianceResponse.Builder copy(ShowTransferApplianceResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferAppliance(o.getTransferAppliance());
            return this;
        }

        Builder() {
        }

        public ShowTransferApplianceResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder transferAppliance(TransferAppliance transferAppliance) {
            this.transferAppliance = transferAppliance;
            return this;
        }

        /**
         * Each call builds a new response from the current builder state, so the builder can be
         * reused.
         */
        public ShowTransferApplianceResponse build() {
            return new ShowTransferApplianceResponse(opcRequestId, eTag, transferAppliance);
        }

        @Override
        public String toString() {
            return "ShowTransferApplianceResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "eTag=" + this.eTag + ", " +
                    "transferAppliance=" + this.transferAppliance+
                    ")";
        }
    }
}
