package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class ApplianceObjectStorageAuthInfoFingerprintDeleteResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ApplianceObjectStorageAuthInfoFingerprintDeleteResponse o) {
            // No fields exist on this response, so copying from another instance changes nothing
            // and returns this builder.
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
