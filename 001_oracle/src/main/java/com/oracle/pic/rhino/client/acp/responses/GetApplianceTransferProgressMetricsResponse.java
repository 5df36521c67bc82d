/*
 * Stores three values, opcNextPage, opcRequestId and a TransferProgressMetrics, in a value that
 * callers only read through getters. A caller gets a Builder from builder(), sets fields in any
 * order with the chained setters, and calls build(), which passes opcNextPage first, then
 * opcRequestId, then the metrics, to the package-private constructor.
 */
package com.oracle.pic.rhino.client.acp.responses;

import com.oracle.pic.rhino.client.acp.model.TransferProgressMetrics;

public class GetApplianceTransferProgressMetricsResponse {
    private String opcNextPage;
    private String opcRequestId;
    private TransferProgressMetrics transferProgressMetrics;

    /**
     * opcNextPage and opcRequestId are both String, so their order here is enforced only by
     * build(), not by the compiler. Nulls are accepted for every parameter.
     */
    GetApplianceTransferProgressMetricsResponse(String opcNextPage, String opcRequestId, TransferProgressMetrics transferProgressMetrics) {
        this.opcNextPage = opcNextPage;
        this.opcRequestId = opcRequestId;
        this.transferProgressMetrics = transferProgressMetrics;
    }

    public static GetApplianceTransferProgressMetricsResponse.Builder builder() {
        return new GetApplianceTransferProgressMetricsResponse.Builder();
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public TransferProgressMetrics getTransferProgressMetrics() {
        return transferProgressMetrics;
    }

    public static class Builder {
        private String opcNextPage;
        private String opcRequestId;
        private TransferProgressMetrics transferProgressMetrics;

        /**
         * Takes all three fields from o in constructor order and overwrites the builder's values;
         * a null o throws NullPointerException at the first getter.
         */
        public GetApplianceTransferProgressMetricsResponse.Builder copy(GetApplianceTransferProgressMetricsResponse o) {
            opcNextPage(o.getOpcNextPage());
            opcRequestId(o.getOpcRequestId());
            transferProgressMetrics(o.getTransferProgressMetrics());
            return this;
        }

        Builder() {
        }

        public GetApplianceTransferProgressMetricsResponse.Builder opcNextPage(String opcNextPage) {
            this.opcNextPage = opcNextPage;
            return this;
        }

        public GetApplianceTransferProgressMetricsResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public GetApplianceTransferProgressMetricsResponse.Builder transferProgressMetrics(TransferProgressMetrics transferProgressMetrics) {
            this.transferProgressMetrics = transferProgressMetrics;
            return this;
        }

        /**
         * Each call creates a new response, and unset fields are null. For example,
         * builder().opcNextPage("p2").build() gives getOpcNextPage() "p2" and null for the other
         * two getters.
         */
        public GetApplianceTransferProgressMetricsResponse build() {
            return new GetApplianceTransferProgressMetricsResponse(this.opcNextPage, this.opcRequestId, this.transferProgressMetrics);
        }

        @java.lang.Override
        public String toString() {
            // Lists the fields in constructor order, so a builder with only opcRequestId "r1"
            // prints "opcNextPage=null, opcRequestId=r1, transferProgressMetrics=null".
            return "GetApplianceTransferProgressMetricsResponse.Builder(opcNextPage=" + this.opcNextPage + ", opcRequestId=" + this.opcRequestId + ", transferProgressMetrics=" + this.transferProgressMetrics + ")";
        }
    }

}
