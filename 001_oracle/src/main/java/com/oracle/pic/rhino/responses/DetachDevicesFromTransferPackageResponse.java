/*
 * Carries the opcRequestId and etag strings for a detach-devices-from-transfer-package result in
 * an object with getters only. A Builder from builder() collects both values through chained
 * setters, and build passes them to the package-private constructor.
 */
package com.oracle.pic.rhino.responses;

public class DetachDevicesFromTransferPackageResponse {
    private String opcRequestId;
    private String etag;

    DetachDevicesFromTransferPackageResponse(String opcRequestId, String etag) {
        this.opcRequestId = opcRequestId;
        this.etag = etag;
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

    public static class Builder {
        private String opcRequestId;
        private String etag;

        /**
         * Copies both values through the getters, so a null argument throws NullPointerException;
         * any setter called afterwards wins.
         */
        public Builder copy(DetachDevicesFromTransferPackageResponse o) {
            opcRequestId(o.getOpcRequestId());
            etag(o.getEtag());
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

        /**
         * Performs no checks, so a builder on which only opcRequestId was set yields a response
         * with a null etag.
         */
        public DetachDevicesFromTransferPackageResponse build() {
            return new DetachDevicesFromTransferPackageResponse(opcRequestId, etag);
        }

        @Override
        public String toString() {
            return "DetachDevicesFromTransferPackageResponse.Builder(opcRequestId=" + this.opcRequestId + ", etag=" + this.etag + ")";
        }
    }
}
