/*
 * Wraps the result of listing transfer appliance entitlements: a request id, an eTag string and a
 * MultipleTransferApplianceEntitlements value. Callers obtain a Builder from builder(), set any
 * subset of the three fields in any order, and call build(), which hands them to the
 * package-private constructor unchanged. Fields left unset stay null, since neither the builder
 * nor the constructor validates them. The eTag is stored and returned as a plain string; nothing
 * here compares or parses it.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.MultipleTransferApplianceEntitlements;

public class ListTransferApplianceEntitlementsResponse {

    private String opcRequestId;

    private String eTag;
    private MultipleTransferApplianceEntitlements multipleTransferApplianceEntitlements;

    /**
     * Argument order is request id, eTag, entitlements; build() relies on that order, and since
     * the first two are both String a swap would still compile and mix the values up.
     */
    ListTransferApplianceEntitlementsResponse(
            String opcRequestId, String eTag, MultipleTransferApplianceEntitlements multipleTransferApplianceEntitlements) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;

        this.multipleTransferApplianceEntitlements =
                multipleTransferApplianceEntitlements;
    }

    public static ListTransferApplianceEntitlementsResponse.Builder builder() {
        return new ListTransferApplianceEntitlementsResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public MultipleTransferApplianceEntitlements
    getMultipleTransferApplianceEntitlements() {
        return multipleTransferApplianceEntitlements;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private MultipleTransferApplianceEntitlements multipleTransferApplianceEntitlements;

        /**
         * Replaces all three builder fields with o's values by reference; setters called after
         * copy() override single fields.
         */
        public ListTransferApplianceEntitlementsResponse.Builder copy(ListTransferApplianceEntitlementsResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            multipleTransferApplianceEntitlements(o.getMultipleTransferApplianceEntitlements());
            return this;
        }

        Builder() {
        }

        public ListTransferApplianceEntitlementsResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder multipleTransferApplianceEntitlements(MultipleTransferApplianceEntitlements multipleTransferApplianceEntitlements) {
            this.multipleTransferApplianceEntitlements = multipleTransferApplianceEntitlements;
            return this;
        }

        public ListTransferApplianceEntitlementsResponse build() {
            return new ListTransferApplianceEntitlementsResponse(opcRequestId, eTag, multipleTransferApplianceEntitlements);
        }

        @Override
        public String toString() {
            // Shows the builder's current, not yet built, field values; null fields print as the
            // text null.
            return "ListTransferApplianceEntitlementsResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "eTag=" + this.eTag + ", " +
                    "multipleTransferApplianceEntitlements=" + this.multipleTransferApplianceEntitlements+
                    ")";
        }
    }
}
