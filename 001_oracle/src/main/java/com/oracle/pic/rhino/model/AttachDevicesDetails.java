/*
 * Carries a request body that names the disks to attach, as one deviceLabels list. Jackson or a
 * caller fills it through the Builder and then calls build.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;

/**
 * Labels of the disks to attach to a package.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = AttachDevicesDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class AttachDevicesDetails {
    /**
     * The list reference is stored as given, so a caller that changes its list later also changes
     * this object. A builder that never sets deviceLabels yields null here.
     */
    @JsonProperty("deviceLabels")
    List<String> deviceLabels;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(AttachDevicesDetails o) {
            // o must not be null, because its getter is called straight away.
            return this
                    .deviceLabels(o.getDeviceLabels());
        }
    }
}
