package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;

@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class GetNfsDatasetResponse {
    private NfsDatasetInfo nfsDatasetInfo;
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(GetNfsDatasetResponse o) {
            // Only the reference is copied, so both responses point at the same dataset info
            // instance afterwards.
            nfsDatasetInfo(o.getNfsDatasetInfo());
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
