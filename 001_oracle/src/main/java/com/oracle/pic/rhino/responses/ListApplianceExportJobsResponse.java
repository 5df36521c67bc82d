/*
 * Carries one page of ApplianceExportJobSummary items together with two strings, opcNextPage and
 * opcRequestId, in a value assembled through a fluent Builder. The builder's setters only record
 * values, build() passes them unchanged to the package-private constructor, and copy() reads all
 * three back through the getters. No field is checked, so null or empty values pass straight
 * through.
 */
package com.oracle.pic.rhino.responses;

import com.oracle.pic.rhino.model.ApplianceExportJobSummary;

import java.util.List;

public class ListApplianceExportJobsResponse {
    private String opcNextPage;

    private String opcRequestId;

    /**
     * Holds the very list handed to the builder, not a copy, so getItems() returns that same
     * object and later changes made through the original reference show up here.
     */
    private List<ApplianceExportJobSummary> items;

    ListApplianceExportJobsResponse(String opcNextPage, String opcRequestId, List<ApplianceExportJobSummary> items) {
        this.opcNextPage = opcNextPage;
        this.opcRequestId = opcRequestId;
        this.items = items;
    }

    public static ListApplianceExportJobsResponse.Builder builder() {
        return new ListApplianceExportJobsResponse.Builder();
    }

    public String getOpcNextPage() {
        return this.opcNextPage;
    }

    public String getOpcRequestId() {
        return this.opcRequestId;
    }

    public List<ApplianceExportJobSummary> getItems() {
        return this.items;
    }

    public static class Builder {
        private String opcNextPage;

        private String opcRequestId;

        private List<ApplianceExportJobSummary> items;

        /**
         * Copies references only: the new builder and the source response end up sharing one items
         * list.
         */
        public Builder copy(ListApplianceExportJobsResponse o) {
            opcNextPage(o.getOpcNextPage());
            opcRequestId(o.getOpcRequestId());
            items(o.getItems());
            return this;
        }

        Builder() {
        }

        public ListApplianceExportJobsResponse.Builder opcNextPage(String opcNextPage) {
            this.opcNextPage = opcNextPage;
            return this;
        }

        public ListApplianceExportJobsResponse.Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public ListApplianceExportJobsResponse.Builder items(List<ApplianceExportJobSummary> items) {
            this.items = items;
            return this;
        }

        /**
         * Can be called repeatedly; every resulting response shares whatever list was last set.
         */
        public ListApplianceExportJobsResponse build() {
            return new ListApplianceExportJobsResponse(opcNextPage, opcRequestId, items);
        }

        /**
         * Only the Builder defines toString; the response itself keeps Object's default, so log
         * the builder to see field values.
         */
        public String toString() {
            return "ListApplianceExportJobsResponse.Builder(opcNextPage=" + this.opcNextPage + ", opcRequestId=" + this.opcRequestId + ", items=" + this.items + ")";
        }
    }
}
