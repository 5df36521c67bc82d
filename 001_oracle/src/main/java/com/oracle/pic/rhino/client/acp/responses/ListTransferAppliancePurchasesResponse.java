/*
 * Wraps the result of listing transfer appliance purchases: a request id, an eTag string and a
 * MultipleTransferAppliancePurchaseObjects value. A Builder from builder() gathers these through
 * chained setters, and build() passes them unchanged to the package-private constructor, so
 * outside this package build() is the way to create an instance. Nothing is validated, so unset
 * fields come back as null from the getters. The stored purchase object is the same reference the
 * builder held, not a copy.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.MultipleTransferAppliancePurchaseObjects;

public class ListTransferAppliancePurchasesResponse {

    private String opcRequestId;

    private String eTag;
    private MultipleTransferAppliancePurchaseObjects multipleTransferAppliancePurchaseObjects;

    /**
     * Both leading parameters are String, so build() must keep the order request id then eTag;
     * swapping them would compile and silently mix the values up.
     */
    ListTransferAppliancePurchasesResponse(
            String opcRequestId, String eTag, MultipleTransferAppliancePurchaseObjects multipleTransferAppliancePurchaseObjects) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;

        this.multipleTransferAppliancePurchaseObjects =
                multipleTransferAppliancePurchaseObjects;
    }

    public static ListTransferAppliancePurchasesResponse.Builder builder() {
        return new ListTransferAppliancePurchasesResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public MultipleTransferAppliancePurchaseObjects
    getMultipleTransferAppliancePurchaseObjects() {
        return multipleTransferAppliancePurchaseObjects;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private MultipleTransferAppliancePurchaseObjects multipleTransferAppliancePurchaseObjects;

        /**
         * Overwrites every builder field with o's values, nulls included, so apply individual
         * setters after this call.
         */
        public ListTransferAppliancePurchasesResponse.Builder copy(ListTransferAppliancePurchasesResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            multipleTransferAppliancePurchaseObjects(o.getMultipleTransferAppliancePurchaseObjects());
            return this;
        }

        Builder() {
        }

        public ListTransferAppliancePurchasesResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder multipleTransferAppliancePurchaseObjects(MultipleTransferAppliancePurchaseObjects multipleTransferAppliancePurchaseObjects) {
            this.multipleTransferAppliancePurchaseObjects = multipleTransferAppliancePurchaseObjects;
            return this;
        }

        /**
         * Each call creates a fresh response from the builder's current state, so one builder can
         * produce several responses.
         */
        public ListTransferAppliancePurchasesResponse build() {
            return new ListTransferAppliancePurchasesResponse(opcRequestId, eTag, multipleTransferAppliancePurchaseObjects);
        }

        @Override
        public String toString() {
            return "ListTransferAppliancePurchasesResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "eTag=" + this.eTag + ", " +
                    "multipleTransferAppliancePurchaseObjects=" + this.multipleTransferAppliancePurchaseObjects+
                    ")";
        }
    }
}
