package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class DeleteNfsDatasetResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(DeleteNfsDatasetResponse o) {
            // With no fields on the response, this copy does nothing and hands back the same
            // builder.
            return this;
        }

    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();

    }

}
