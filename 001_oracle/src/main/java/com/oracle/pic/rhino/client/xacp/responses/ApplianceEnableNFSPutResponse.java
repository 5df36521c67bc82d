package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class ApplianceEnableNFSPutResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ApplianceEnableNFSPutResponse o) {
            // With no fields declared there is nothing to copy; the builder comes back as it was.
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
