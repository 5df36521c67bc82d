/*
 * Carries the single opcRequestId string for a transfer device deletion; the value is set on the
 * nested Builder and fixed when build runs.
 */
package com.oracle.pic.rhino.responses;

public class DeleteTransferDeviceResponse {
    private String opcRequestId;

    DeleteTransferDeviceResponse(String opcRequestId) {
        this.opcRequestId = opcRequestId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public static class Builder {
        private String opcRequestId;

        public Builder copy(DeleteTransferDeviceResponse o) {
            opcRequestId(o.getOpcRequestId());
            return this;
        }

        Builder() {
        }

        /**
         * Returns this builder so that calls chain, as in builder().opcRequestId(id).build().
         */
        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public DeleteTransferDeviceResponse build() {
            return new DeleteTransferDeviceResponse(opcRequestId);
        }

        /**
         * Reports the builder's pending value and prints null when none has been set.
         */
        @Override
        public String toString() {
            return "DeleteTransferDeviceResponse.Builder(opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
