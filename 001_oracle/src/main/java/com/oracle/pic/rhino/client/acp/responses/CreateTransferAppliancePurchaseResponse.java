/*
 * Bundles two strings, opcRequestId and eTag, with a TransferAppliancePurchase into a value that
 * outside callers only read. A caller gets a Builder from builder(), sets any of the three fields
 * in any order, and calls build(), which passes them positionally to the package-private
 * constructor. The getter for eTag is named getETag, while the matching builder setter is named
 * eTag.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferAppliancePurchase;

public class CreateTransferAppliancePurchaseResponse {

    private String opcRequestId;
    private String eTag;
    private TransferAppliancePurchase transferAppliancePurchase;

    /**
     * The first two parameters are both String, so a swapped opcRequestId and eTag would still
     * compile; build() passes them in this declared order. No values are checked, and any of them
     * may be null.
     */
    CreateTransferAppliancePurchaseResponse(String opcRequestId, String eTag, TransferAppliancePurchase transferAppliancePurchase) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.transferAppliancePurchase = transferAppliancePurchase;
    }

    public static CreateTransferAppliancePurchaseResponse.Builder builder() {
        return new CreateTransferAppliancePurchaseResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public TransferAppliancePurchase getTransferAppliancePurchase() {
        return transferAppliancePurchase;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private TransferAppliancePurchase transferAppliancePurchase;

        /**
         * Copies all three fields from o, mapping getETag onto the eTag setter. Anything set
         * earlier is overwritten, and a null o throws NullPointerException.
         */
        public CreateTransferAppliancePurchaseResponse.Builder copy(CreateTransferAppliancePurchaseResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferAppliancePurchase(o.getTransferAppliancePurchase());
            return this;
        }

        Builder() {
        }

        public CreateTransferAppliancePurchaseResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public CreateTransferAppliancePurchaseResponse.Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public CreateTransferAppliancePurchaseResponse.Builder transferAppliancePurchase(TransferAppliancePurchase transferAppliancePurchase) {
            this.transferAppliancePurchase = transferAppliancePurchase;
            return this;
        }

        /**
         * Unset fields reach the constructor as null; for example, builder().eTag("e1").build()
         * returns a response with getETag() equal to "e1" and both other getters returning null.
         */
        public CreateTransferAppliancePurchaseResponse build() {
            return new CreateTransferAppliancePurchaseResponse(this.opcRequestId, this.eTag, this.transferAppliancePurchase);
        }

        @Override
        public String toString() {
            // With opcRequestId "r1" and nothing else set, this yields
            // "CreateTransferAppliancePurchaseResponse.Builder(opcRequestId=r1, eTag=null,
            // transferAppliancePurchase=null)".
            return "CreateTransferAppliancePurchaseResponse.Builder(opcRequestId=" + this.opcRequestId + ", eTag=" + this.eTag + ", transferAppliancePurchase=" + this.transferAppliancePurchase + ")";
        }
    }

}
