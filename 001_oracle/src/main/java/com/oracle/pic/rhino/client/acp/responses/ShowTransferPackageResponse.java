/*
 * Holds the result of a show-transfer-package call: a request id string and a TransferPackage,
 * both fixed at construction. Callers get a Builder from builder(), set values through its chained
 * setters or copy them from an existing response, then call build(). The response exposes only
 * getters.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferPackage;

public class ShowTransferPackageResponse {

    private String opcRequestId;

    private TransferPackage transferPackage;


    /**
     * Package-private, so code outside this package creates instances only through
     * Builder.build(); either argument may be null.
     */
    ShowTransferPackageResponse(String opcRequestId, TransferPackage transferPackage) {
        this.opcRequestId = opcRequestId;
        this.transferPackage = transferPackage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public TransferPackage getTransferPackage() {
        return transferPackage;
    }


    public static class Builder {
        /**
         * Overwrites both builder fields with o's values, nulls included; a null o throws
         * NullPointerException.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(ShowTransferPackageResponse o) {
            opcRequestId(o.getOpcRequestId());
            transferPackage(o.getTransferPackage());
            return this;
        }

        Builder() {
        }

        private String opcRequestId;

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        private TransferPackage transferPackage;

        public Builder transferPackage(TransferPackage transferPackage) {
            this.transferPackage = transferPackage;
            return this;
        }

        public ShowTransferPackageResponse build() {
            return new ShowTransferPackageResponse(opcRequestId, transferPackage);
        }

        public String toString() {
            return "ShowTransferPackageResponse.Builder(opcRequestId=" + this.opcRequestId + ", transferPackage=" +
                    this.transferPackage + ")";
        }
    }
}
