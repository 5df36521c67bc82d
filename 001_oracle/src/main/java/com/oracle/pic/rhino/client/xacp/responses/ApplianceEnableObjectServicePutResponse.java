package com.oracle.pic.rhino.client.xacp.responses;

@lombok.Builder(builderClassName = "Builder")
public class ApplianceEnableObjectServicePutResponse {
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ApplianceEnableObjectServicePutResponse o) {
            // This response declares no fields, so the copy has nothing to transfer and returns
            // the builder untouched.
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
