/*
 * Carries the new values for an export job as JSON. It has no enum of its own and types its state
 * with ApplianceExportJob.LifecycleState, so the strings it accepts are the ones that enum takes.
 * Jackson reads it through the Lombok Builder.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Changes to an export job; unset properties stay as they are.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = UpdateApplianceExportJobDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class UpdateApplianceExportJobDetails {
    @JsonProperty("displayName")
    String displayName;
    /**
     * Because this type comes from ApplianceExportJob, any change to that enum changes which
     * states this update can carry.
     */
    @JsonProperty("lifecycleState")
    ApplianceExportJob.LifecycleState lifecycleState;
    @JsonProperty("lifecycleStateDetails")
    String lifecycleStateDetails;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(UpdateApplianceExportJobDetails o) {
            // This takes all three properties of o, so a caller can change one of them before
            // calling build().
            return this
                    .displayName(o.getDisplayName())
                    .lifecycleState(o.getLifecycleState())
                    .lifecycleStateDetails(o.getLifecycleStateDetails());
        }
    }
}
