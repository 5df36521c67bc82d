/*
 * Holds one page of transfer job summaries, along with the next-page token and the request id, and
 * is assembled only through the nested Builder. Callers get a Builder from builder(), set fields
 * in any order, then call build(). Fields left unset come out null.
 */
package com.oracle.pic.rhino.responses;

import com.oracle.pic.rhino.model.TransferJobSummary;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

public class ListTransferJobsResponse {
    private String opcNextPage;
    private String opcRequestId;
    private List<TransferJobSummary> items;

    /**
     * Package-private, so code outside the package must use the builder. The list is stored as the
     * same reference, so later changes to it show through getItems().
     */
    ListTransferJobsResponse(String opcNextPage,
                             String opcRequestId,
                             List<TransferJobSummary> items) {
        this.opcNextPage = opcNextPage;
        this.opcRequestId = opcRequestId;
        this.items = items;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public List<TransferJobSummary> getItems() {
        return items;
    }


    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    public static class Builder {
        private String opcNextPage;
        private String opcRequestId;
        private List<TransferJobSummary> items;

        /**
         * Reads each getter of o into this builder and returns it. Later setter calls override the
         * copied values, leaving o itself unchanged.
         */
        public Builder copy(ListTransferJobsResponse o) {
            opcNextPage(o.getOpcNextPage());
            opcRequestId(o.getOpcRequestId());
            items(o.getItems());
            return this;
        }

        public Builder opcNextPage(String opcNextPage) {
            this.opcNextPage = opcNextPage;
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder items(List<TransferJobSummary> items) {
            this.items = items;
            return this;
        }

        public ListTransferJobsResponse build() {
            return new ListTransferJobsResponse(opcNextPage,
                    opcRequestId,
                    items);
        }
    }
}
