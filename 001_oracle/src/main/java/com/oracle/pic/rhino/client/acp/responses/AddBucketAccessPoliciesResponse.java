/*
 * Pairs an opcRequestId string with an ExportUserPublicKey object in a value that outside callers
 * can only read, through the two getters. To create one, call builder(), set either field in any
 * order with the chained setters, then call build(), which hands the builder's current values to
 * the package-private constructor.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.ExportUserPublicKey;

public class AddBucketAccessPoliciesResponse {

    private String opcRequestId;
    private ExportUserPublicKey exportUserPublicKey;

    /**
     * Package-private, so code outside this package must go through Builder. Both references are
     * stored exactly as passed, with no null checks and no defensive copy of the key object.
     */
    AddBucketAccessPoliciesResponse(String opcRequestId, ExportUserPublicKey exportUserPublicKey) {
        this.opcRequestId = opcRequestId;
        this.exportUserPublicKey = exportUserPublicKey;
    }

    public static AddBucketAccessPoliciesResponse.Builder builder() {
        return new AddBucketAccessPoliciesResponse.Builder();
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
         * Overwrites both builder fields with o's values, even when those values are null; a null
         * o throws NullPointerException at the first getter call.
         */
        public AddBucketAccessPoliciesResponse.Builder copy(AddBucketAccessPoliciesResponse o) {
            opcRequestId(o.getOpcRequestId());
            exportUserPublicKey(o.getExportUserPublicKey());
            return this;
        }

        Builder() {
        }

        public AddBucketAccessPoliciesResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public AddBucketAccessPoliciesResponse.Builder exportUserPublicKey(ExportUserPublicKey exportUserPublicKey) {
            this.exportUserPublicKey = exportUserPublicKey;
            return this;
        }

        /**
         * A field that was never set stays null, so builder().build() gives a response whose two
         * getters both return null.
         */
        public AddBucketAccessPoliciesResponse build() {
            return new AddBucketAccessPoliciesResponse(this.opcRequestId, this.exportUserPublicKey);
        }

        @Override
        public String toString() {
            return "AddBucketAccessPoliciesResponse.Builder(opcRequestId=" + this.opcRequestId + ", exportUserPublicKey=" + this.exportUserPublicKey + ")";
        }
    }

}
