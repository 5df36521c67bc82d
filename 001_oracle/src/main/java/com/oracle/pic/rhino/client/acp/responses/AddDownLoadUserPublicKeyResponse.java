/*
 * Holds an opcRequestId string and an ExportUserPublicKey object, which callers read through
 * getters and create through the nested Builder. The flow is builder(), then any of the chained
 * setters, then build(), which copies the builder's fields into the package-private constructor.
 * Nothing in the class changes those fields after construction.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.ExportUserPublicKey;

public class AddDownLoadUserPublicKeyResponse {

    private String opcRequestId;
    private ExportUserPublicKey exportUserPublicKey;

    /**
     * Reachable only from this package. It keeps the given references as they are, so the same
     * ExportUserPublicKey object is shared with whoever passed it in.
     */
    AddDownLoadUserPublicKeyResponse(String opcRequestId, ExportUserPublicKey exportUserPublicKey) {
        this.opcRequestId = opcRequestId;
        this.exportUserPublicKey = exportUserPublicKey;
    }

    public static AddDownLoadUserPublicKeyResponse.Builder builder() {
        return new AddDownLoadUserPublicKeyResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public ExportUserPublicKey getExportUserPublicKey() {
        return exportUserPublicKey;
    }

    public static class Builder {
        private String opcRequestId;
        private ExportUserPublicKey exportUserPublicKey;

        /**
         * Replaces both fields with o's values; a null o fails with NullPointerException when
         * getOpcRequestId is called on it.
         */
        public AddDownLoadUserPublicKeyResponse.Builder copy(AddDownLoadUserPublicKeyResponse o) {
            opcRequestId(o.getOpcRequestId());
            exportUserPublicKey(o.getExportUserPublicKey());
            return this;
        }

        Builder() {
        }

        public AddDownLoadUserPublicKeyResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public AddDownLoadUserPublicKeyResponse.Builder exportUserPublicKey(ExportUserPublicKey exportUserPublicKey) {
            this.exportUserPublicKey = exportUserPublicKey;
            return this;
        }

        /**
         * Each call returns a new response from the current fields, so one builder can produce
         * several responses. Values left unset arrive as null.
         */
        public AddDownLoadUserPublicKeyResponse build() {
            return new AddDownLoadUserPublicKeyResponse(this.opcRequestId, this.exportUserPublicKey);
        }

        @Override
        public String toString() {
            return "AddDownLoadUserPublicKeyResponse.Builder(opcRequestId=" + this.opcRequestId + ", exportUserPublicKey=" + this.exportUserPublicKey + ")";
        }
    }

}
