package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class ApplianceObjectStorageAuthInfoPutResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ApplianceObjectStorageAuthInfoPutResponse o) {
            // Nothing to copy because the response declares no fields; the builder is returned
            // exactly as it was.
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
