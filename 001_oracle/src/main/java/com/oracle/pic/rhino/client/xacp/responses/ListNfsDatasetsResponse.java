/*
 * Holds the NfsDatasetInfo items from a listNfsDatasets call. The Builder stores the list
 * reference through items(...) or copy(...), and build() passes it unchanged to the
 * package-private constructor.
 */
package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;

import java.util.List;

/**
 * Results from the listNfsDatasets list request
 */
public class ListNfsDatasetsResponse {
    private List<NfsDatasetInfo> items;

    ListNfsDatasetsResponse(List<NfsDatasetInfo> items) {
        this.items = items;
    }

    public static ListNfsDatasetsResponse.Builder builder() {
        return new Builder();
    }

    public List<NfsDatasetInfo> getItems() {
        return items;
    }

    public static class Builder {
        private List<NfsDatasetInfo> items;

        /**
         * The list is shared, not copied, so a change made through one response shows through the
         * other; a list that was never set stays null rather than empty.
         */
        public Builder copy(ListNfsDatasetsResponse o) {
            items(o.getItems());
            return this;
        }

        Builder() {}

        public Builder items(List<NfsDatasetInfo> items) {
            this.items = items;
            return this;
        }

        public ListNfsDatasetsResponse build() {
            return new ListNfsDatasetsResponse(items);
        }

        @Override
        public String toString() {
            return "ListNfsDatasetsResponse.Builder(items=" + items + ")";
        }
    }
}
