package com.oracle.pic.rhino.client.xacp.responses;

import java.io.InputStream;

@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class GetNfsDatasetSealManifestResponse {
    private InputStream inputStream;
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(GetNfsDatasetSealManifestResponse o) {
            // Both responses then hold the same stream; reading or closing it through one consumes
            // it for the other.
            inputStream(o.getInputStream());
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
