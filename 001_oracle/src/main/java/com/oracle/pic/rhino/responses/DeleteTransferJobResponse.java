/*
 * Holds the opcRequestId string for a transfer job deletion in an object whose field has no
 * setter, created through the nested Builder.
 */
package com.oracle.pic.rhino.responses;

public class DeleteTransferJobResponse {
    private String opcRequestId;

    DeleteTransferJobResponse(String opcRequestId) {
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

        /**
         * Copies o's value through its getter, so a null o throws NullPointerException.
         */
        public Builder copy(DeleteTransferJobResponse o) {
            opcRequestId(o.getOpcRequestId());
            return this;
        }

        Builder() {
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * No validation happens here, so a null or unset value passes through unchanged into the
         * new response.
         */
        public DeleteTransferJobResponse build() {
            return new DeleteTransferJobResponse(opcRequestId);
        }

        @Override
        public String toString() {
            return "DeleteTransferJobResponse.Builder(opcRequestId=" + this.opcRequestId + ")";
        }
    }
}
