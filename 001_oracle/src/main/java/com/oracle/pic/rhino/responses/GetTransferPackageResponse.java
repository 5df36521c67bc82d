/*
 * Bundles a request id string, an etag string and a TransferPackage into one response value that
 * has getters but no setters. Callers get a Builder from builder(), set any of the three values in
 * any order, and call build(), which hands them, with null for any never set, to the
 * package-private constructor. copy() loads a builder from an existing response so one value can
 * be swapped while the rest carry over.
 */
package com.oracle.pic.rhino.responses;

import com.oracle.pic.rhino.model.TransferPackage;

public class GetTransferPackageResponse {
    private String opcRequestId;

    private String etag;

    private TransferPackage transferPackage;

    /**
     * Package-private, so code outside this package must go through the Builder; the arguments are
     * stored without checks.
     */
    GetTransferPackageResponse(String opcRequestId, String etag, TransferPackage transferPackage) {
        this.opcRequestId = opcRequestId;
        this.etag = etag;
        this.transferPackage = transferPackage;
    }

    public static GetTransferPackageResponse.Builder builder() {
        return new GetTransferPackageResponse.Builder();
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public String getEtag() {
        return this.etag;
    }

    public TransferPackage getTransferPackage() {
        return this.transferPackage;
    }

    public static class Builder {
        private String opcRequestId;

        private String etag;

        private TransferPackage transferPackage;

        public Builder copy(GetTransferPackageResponse o) {
            opcRequestId(o.getOpcRequestId());
            etag(o.getEtag());
            transferPackage(o.getTransferPackage());
            return this;
        }

        Builder() {
        }

        public GetTransferPackageResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public GetTransferPackageResponse.Builder etag(String etag) {
            this.etag = etag;
            return this;
        }

        public GetTransferPackageResponse.Builder transferPackage(TransferPackage transferPackage) {
            this.transferPackage = transferPackage;
            return this;
        }

        /**
         * Each call returns a new response from the builder's current values, so later setter
         * calls do not change responses already built.
         */
        public GetTransferPackageResponse build() {
            return new GetTransferPackageResponse(opcRequestId, etag, transferPackage);
        }

        public String toString() {
            return "GetTransferPackageResponse.Builder(opcRequestId=" + this.opcRequestId + ", etag=" + this.etag + ", transferPackage=" + this.transferPackage + ")";
        }
    }
}
