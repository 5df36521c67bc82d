package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class DeactivateNfsDatasetResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(DeactivateNfsDatasetResponse o) {
            // No fields are declared here, so copying transfers nothing and the builder is
            // returned unchanged.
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
