/*
 * Holds the reply to a transfer-appliance-entitlement update as a request id, an eTag string and a
 * TransferApplianceEntitlement. The nested Builder accumulates these values through chained
 * setters or copy(), and build() passes them to the package-private constructor. The finished
 * response offers only getters, with no way to change its fields through this class.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferApplianceEntitlement;

public class UpdateTransferApplianceEntitlementResponse {

    private String opcRequestId;

    private String eTag;

    private TransferApplianceEntitlement transferApplianceEntitlement;


    /**
     * Keeps each argument as given; nulls are accepted and returned unchanged by the getters.
     */
    UpdateTransferApplianceEntitlementResponse(String opcRequestId, String eTag,
                                               TransferApplianceEntitlement transferApplianceEntitlement) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.transferApplianceEntitlement = transferApplianceEntitlement;
    }

    /**
     * Starts an empty builder with all three fields null; outside this package this is the only
     * way to obtain one.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public TransferApplianceEntitlement getTransferApplianceEntitlement() {
        return transferApplianceEntitlement;
    }


    public static class Builder {
        /**
         * Sets all three fields from o, so values set earlier on this builder are lost, even when
         * o holds null.
         */
        @SuppressWarnings("checkstyle:missingswitchdefault")
        public Builder copy(UpdateTransferApplianceEntitlementResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            transferApplianceEntitlement(o.getTransferApplianceEntitlement());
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

        private TransferApplianceEntitlement transferApplianceEntitlement;

        public Builder transferApplianceEntitlement(TransferApplianceEntitlement transferApplianceEntitlement) {
            this.transferApplianceEntitlement = transferApplianceEntitlement;
            return this;
        }

        public UpdateTransferApplianceEntitlementResponse build() {
            return new UpdateTransferApplianceEntitlementResponse(opcRequestId, eTag, transferApplianceEntitlement);
        }

        /**
         * Reports the builder's pending values; null fields print as null.
         */
        public String toString() {
            return "UpdateTransferApplianceEntitlementResponse.Builder(opcRequestId=" + this.opcRequestId +
                    ", eTag=" + this.eTag +
                    ", transferApplianceEntitlement=" + this.transferApplianceEntitlement +
                     ")";
        }
    }
}
