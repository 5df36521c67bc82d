package com.oracle.pic.rhino.client.xacp.responses;

import java.util.List;

@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class ApplianceObjectStorageAuthInfoGetResponse {
    private List<Object> items;
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ApplianceObjectStorageAuthInfoGetResponse o) {
            // The list reference is shared, not copied, so modifying it affects both the source
            // and the new response.
            items(o.getItems());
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
