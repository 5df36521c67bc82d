/*
 * An empty response type for the initiate-seal-on-NFS-dataset call: it holds no fields, and its
 * Builder keeps the builder()/copy()/build() shape of the responses that carry data, with copy
 * ignoring its argument.
 */
package com.oracle.pic.rhino.client.xacp.responses;

public class InitiateSealOnNfsDatasetResponse {

    InitiateSealOnNfsDatasetResponse() {}

    public static InitiateSealOnNfsDatasetResponse.Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public Builder copy(InitiateSealOnNfsDatasetResponse o) {
            return this;
        }

        Builder() {}

        public InitiateSealOnNfsDatasetResponse build() {
            return new InitiateSealOnNfsDatasetResponse();
        }

        @Override
        public String toString() {
            return "InitiateSealOnNfsDatasetResponse.Builder()";
        }
    }
}
