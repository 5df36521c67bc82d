package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;

@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class CreateNfsDatasetResponse {
    private NfsDatasetInfo nfsDatasetInfo;
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(CreateNfsDatasetResponse o) {
            // Copies the reference only; the dataset info object is shared between the source
            // response and the one built next.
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
