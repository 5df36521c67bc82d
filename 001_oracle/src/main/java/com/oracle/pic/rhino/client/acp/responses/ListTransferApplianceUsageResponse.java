/*
 * Holds the result of a transfer appliance usage query: a request id, an eTag and a
 * MultipleTransferApplianceObjects value, the same payload type ListTransferAppliancesResponse
 * carries. Construction runs through builder(), chained setters and build(), which forwards the
 * three fields to the package-private constructor in request id, eTag, payload order. No value is
 * checked or copied, and no shown method changes a response once built.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.MultipleTransferApplianceObjects;

public class ListTransferApplianceUsageResponse {

    private String opcRequestId;

    private String eTag;
    private MultipleTransferApplianceObjects multipleTransferApplianceObjects;

    /**
     * Reached from outside the package only through Builder.build(); a null for any argument is
     * stored as is and later returned by its getter.
     */
    ListTransferApplianceUsageResponse(
            String opcRequestId,
            String eTag,
            MultipleTransferApplianceObjects multipleTransferApplianceObjects) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;

        this.multipleTransferApplianceObjects = multipleTransferApplianceObjects;
    }

    public static ListTransferApplianceUsageResponse.Builder builder() {
        return new ListTransferApplianceUsageResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public MultipleTransferApplianceObjects getMultipleTransferApplianceObjects() {
        return multipleTransferApplianceObjects;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private MultipleTransferApplianceObjects multipleTransferApplianceObjects;

        /**
         * Sets all three fields from o through the builder's own setters, so any earlier values
         * are lost; the payload object is shared with o, not duplicated.
         */
        public ListTransferApplianceUsageResponse.Builder copy(ListTransferApplianceUsageResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            multipleTransferApplianceObjects(o.getMultipleTransferApplianceObjects());
            return this;
        }

        Builder() {
        }

        public ListTransferApplianceUsageResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder multipleTransferApplianceObjects(
                MultipleTransferApplianceObjects multipleTransferApplianceObjects) {
            this.multipleTransferApplianceObjects = multipleTransferApplianceObjects;
            return this;
        }

        public ListTransferApplianceUsageResponse build() {
            return new ListTransferApplianceUsageResponse(opcRequestId, eTag, multipleTransferApplianceObjects);
        }

        /**
         * Lists the builder's pending values; the payload appears via its own toString, and unset
         * fields print as null.
         */
        @Override
        public String toString() {
            return "ListTransferApplianceUsageResponse.Builder" + "(" +
                    "opcRequestId=" + this.opcRequestId + ", " +
                    "eTag=" + this.eTag + ", " +
                    "multipleTransferApplianceObjects=" + this.multipleTransferApplianceObjects + ")";
        }
    }
}
