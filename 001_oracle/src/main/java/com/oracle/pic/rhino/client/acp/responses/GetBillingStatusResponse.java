/*
 * Holds two strings, opcRequestId and eTag, plus a BillingStatus, in a value with read-only
 * getters. Callers use builder(), set fields through chained setters in any order, and call
 * build(), which forwards the values positionally to the package-private constructor. eTag is read
 * through getETag.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.BillingStatus;

public class GetBillingStatusResponse {
    private String opcRequestId;
    private String eTag;
    private BillingStatus billingStatus;

    /**
     * The two String parameters can be swapped without a compile error; build() keeps them in this
     * order. Values are stored unchecked and may be null.
     */
    GetBillingStatusResponse(String opcRequestId, String eTag, BillingStatus billingStatus) {
        this.opcRequestId = opcRequestId;
        this.eTag = eTag;
        this.billingStatus = billingStatus;
    }

    public static GetBillingStatusResponse.Builder builder() {
        return new GetBillingStatusResponse.Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public String getETag() {
        return eTag;
    }

    public BillingStatus getBillingStatus() {
        return billingStatus;
    }

    public static class Builder {
        private String opcRequestId;
        private String eTag;
        private BillingStatus billingStatus;

        /**
         * Overwrites all three fields from o, feeding getETag into the eTag setter; a null o
         * throws NullPointerException.
         */
        public GetBillingStatusResponse.Builder copy(GetBillingStatusResponse o) {
            opcRequestId(o.getOpcRequestId());
            eTag(o.getETag());
            billingStatus(o.getBillingStatus());
            return this;
        }

        Builder() {
        }

        public GetBillingStatusResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public GetBillingStatusResponse.Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public GetBillingStatusResponse.Builder billingStatus(BillingStatus billingStatus) {
            this.billingStatus = billingStatus;
            return this;
        }

        /**
         * Unset fields become null, so builder().build() returns a response whose three getters
         * all return null.
         */
        public GetBillingStatusResponse build() {
            return new GetBillingStatusResponse(this.opcRequestId, this.eTag, this.billingStatus);
        }

        @java.lang.Override
        public String toString() {
            return "GetBillingStatusResponse.Builder(opcRequestId=" + this.opcRequestId + ", eTag=" + this.eTag + ", billingStatus=" + this.billingStatus + ")";
        }
    }

}
