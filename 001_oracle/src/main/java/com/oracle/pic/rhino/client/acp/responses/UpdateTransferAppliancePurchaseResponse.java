/*
 * Carries the reply to a transfer-appliance-purchase update: a request id, an eTag string and a
 * TransferAppliancePurchase. Callers obtain a Builder from builder(), fill it with chained setters
 * or from an existing response through copy(), and call build(), which hands the values to the
 * package-private constructor. The response then exposes them only through getters.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferAppliancePurchase;

public class UpdateTransferAppliancePurchaseResponse {

    private String opcRequestId;

    private String eTag;

    private TransferAppliancePurchase transferAppliancePurchase;


    /**
     * Not visible outside this package, so external callers must go through the builder; arguments
     * are stored without checks.
     */
    UpdateTransferAppliancePurchaseResponse(String opcRequestId, String eTag,
                                            TransferAppliancePurchase transferAppliancePurchase) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.transferAppliancePurchase = transferAppliancePurchase;
    }

    public static Builder builder() {
        return new Builder();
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
        /**
         * Replaces every builder field with o's values, nulls included; calling setters after copy
         * adjusts single fields of the copy. A null o throws NullPointerException.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(UpdateTransferAppliancePurchaseResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferAppliancePurchase(o.getTransferAppliancePurchase());
            return this;
        }

        Builder() {
        }

        private String opcRequestId;

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        private String eTag;

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        private TransferAppliancePurchase transferAppliancePurchase;

        public Builder transferAppliancePurchase(TransferAppliancePurchase transferAppliancePurchase) {
            this.transferAppliancePurchase = transferAppliancePurchase;
            return this;
        }

        /**
         * Each call returns a new response from the current values; a field never set is null.
         */
        public UpdateTransferAppliancePurchaseResponse build() {
            return new UpdateTransferAppliancePurchaseResponse(opcRequestId, eTag, transferAppliancePurchase);
        }

        public String toString() {
            return "UpdateTransferAppliancePurchaseResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", eTag=" + this.eTag +
                    ", transferAppliancePurchase=" + this.transferAppliancePurchase +
                     ")";
        }
    }
}
