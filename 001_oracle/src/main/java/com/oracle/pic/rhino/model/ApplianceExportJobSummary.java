/*
 * Holds the fields the service reports for one export job in a listing, each mapped to its JSON
 * name by its JsonProperty annotation. Jackson creates a Builder, fills it through the field-named
 * methods Lombok generates, and then calls build to get the value object. Callers can also start a
 * builder from an existing summary with copy.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;

/**
 * One export job in a list.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = ApplianceExportJobSummary.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class ApplianceExportJobSummary {
    @JsonProperty("id")
    String id;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("bucketName")
    String bucketName;
    @JsonProperty("creationTime")
    Date creationTime;
    @JsonProperty("lifecycleState")
    ApplianceExportJob.LifecycleState lifecycleState;
    @JsonProperty("lifecycleStateDetails")
    String lifecycleStateDetails;

    /**
     * withPrefix is empty because Lombok names the builder methods after the fields, such as
     * id(...), not withId(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Public, so code outside the package can call new Builder() as well as the static
         * builder() that Lombok adds.
         */
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(ApplianceExportJobSummary o) {
            return this
                    .id(o.getId())
                    .displayName(o.getDisplayName())
                    .bucketName(o.getBucketName())
                    .creationTime(o.getCreationTime())
                    .lifecycleState(o.getLifecycleState())
                    .lifecycleStateDetails(o.getLifecycleStateDetails());
        }
    }
}
