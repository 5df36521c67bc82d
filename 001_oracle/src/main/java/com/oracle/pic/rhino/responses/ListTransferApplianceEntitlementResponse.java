/*
 * Wraps a request id string and a list of TransferApplianceEntitlementSummary items in a value
 * built through a fluent Builder. builder() starts an empty builder, the two setters record values
 * in any order and return the builder for chaining, and build() passes both to the package-private
 * constructor. It has no paging string.
 */
package com.oracle.pic.rhino.responses;

import com.oracle.pic.rhino.model.TransferApplianceEntitlementSummary;

import java.util.List;

public class ListTransferApplianceEntitlementResponse {
    private String opcRequestId;

    /**
     * Kept by reference exactly as given to the builder; null stays null rather than becoming an
     * empty list.
     */
    private List<TransferApplianceEntitlementSummary> items;

    ListTransferApplianceEntitlementResponse(String opcRequestId, List<TransferApplianceEntitlementSummary> items) {
        this.opcRequestId = opcRequestId;
        this.items = items;
    }

    public static ListTransferApplianceEntitlementResponse.Builder builder() {
        return new ListTransferApplianceEntitlementResponse.Builder();
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public List<TransferApplianceEntitlementSummary> getItems() {
        return this.items;
    }

    public static class Builder {
        private String opcRequestId;

        private List<TransferApplianceEntitlementSummary> items;

        /**
         * Reads both values through the getters, so the copied builder shares the source's list
         * object.
         */
        public Builder copy(ListTransferApplianceEntitlementResponse o) {
            opcRequestId(o.getOpcRequestId());
            items(o.getItems());
            return this;
        }

        Builder() {
        }

        public ListTransferApplianceEntitlementResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public ListTransferApplianceEntitlementResponse.Builder items(List<TransferApplianceEntitlementSummary> items) {
            this.items = items;
            return this;
        }

        /**
         * Unset values reach the response as null.
         */
        public ListTransferApplianceEntitlementResponse build() {
            return new ListTransferApplianceEntitlementResponse(opcRequestId, items);
        }

        public String toString() {
            return "ListTransferApplianceEntitlementResponse.Builder(opcRequestId=" + this.opcRequestId + ", items=" + this.items + ")";
        }
    }
}
