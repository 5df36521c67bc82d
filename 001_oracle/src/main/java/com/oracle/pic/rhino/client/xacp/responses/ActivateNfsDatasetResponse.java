package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class ActivateNfsDatasetResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ActivateNfsDatasetResponse o) {
            // The response has no fields, so copying leaves the builder unchanged and simply
            // returns it.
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
