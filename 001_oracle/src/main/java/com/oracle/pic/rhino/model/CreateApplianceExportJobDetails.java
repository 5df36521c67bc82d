/*
 * Gathers the compartment, bucket and display name for creating an export job into one immutable
 * object. Jackson or a caller builds it through the Builder, and any property left unset stays
 * null.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * What a new export job is created with.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = CreateApplianceExportJobDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class CreateApplianceExportJobDetails {
    @JsonProperty("compartmentId")
    String compartmentId;
    /**
     * A plain string. ApplianceExportJobSummary reports a bucket under the same JSON name,
     * bucketName.
     */
    @JsonProperty("bucketName")
    String bucketName;
    @JsonProperty("displayName")
    String displayName;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(CreateApplianceExportJobDetails o) {
            // Calling copy and then displayName(...) gives a request that differs only in its
            // name. The source object stays as it was.
            return this
                    .compartmentId(o.getCompartmentId())
                    .bucketName(o.getBucketName())
                    .displayName(o.getDisplayName());
        }
    }
}
