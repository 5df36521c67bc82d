package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.DatasetSealStatus;

@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class GetNfsDatasetSealStatusResponse {
    private DatasetSealStatus datasetSealStatus;
    public static class Builder {
        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(GetNfsDatasetSealStatusResponse o) {
            // The seal status object is shared by reference with the source response rather than
            // duplicated by this copy.
            datasetSealStatus(o.getDatasetSealStatus());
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
