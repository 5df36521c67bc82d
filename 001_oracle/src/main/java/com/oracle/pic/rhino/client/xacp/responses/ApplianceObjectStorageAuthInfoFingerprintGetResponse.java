package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.SigningDetails;

@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class ApplianceObjectStorageAuthInfoFingerprintGetResponse {
    private SigningDetails signingDetails;
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ApplianceObjectStorageAuthInfoFingerprintGetResponse o) {
            // Shares the same signing details object with the source; later changes to it are seen
            // by both responses.
            signingDetails(o.getSigningDetails());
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
