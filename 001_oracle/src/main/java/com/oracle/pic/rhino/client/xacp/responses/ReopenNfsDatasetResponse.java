/*
 * Response for the reopenNfsDataset call that carries no fields: builder() returns a Builder whose
 * build() makes a new empty instance each time and whose copy() returns the builder unchanged,
 * since there is nothing to copy.
 */
package com.oracle.pic.rhino.client.xacp.responses;

/**
 * Response from the reopenNfsDataset request
 */
public class ReopenNfsDatasetResponse {

    ReopenNfsDatasetResponse() {}

    public static ReopenNfsDatasetResponse.Builder builder() {
        return new ReopenNfsDatasetResponse.Builder();
    }

    public static class Builder {
        public ReopenNfsDatasetResponse.Builder copy(ReopenNfsDatasetResponse o) {
            return this;
        }

        Builder() {}

        public ReopenNfsDatasetResponse build() {
            return new ReopenNfsDatasetResponse();
        }

        @Override
        public String toString() {
            return "ReopenNfsDatasetResponse.Builder()";
        }
    }
}
