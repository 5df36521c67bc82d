/*
 * Holds a location supplied from outside, which Jackson fills through the builder using unprefixed
 * setter names. Location.fromLocationOverride turns it into a Location.
 */
package com.oracle.pic.commons.configuration.location;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.Region;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
@JsonDeserialize(builder = LocationOverride.LocationOverrideBuilder.class)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class LocationOverride {
    /**
     * Boxed so it can be null when the fault domain is unknown; Location maps null to
     * OptionalInt.empty().
     */
    private Integer faultDomain;

    private @NonNull AvailabilityDomain availabilityDomain;

    private @NonNull Region region;

    @JsonPOJOBuilder(withPrefix = "")
    public static class LocationOverrideBuilder {
    }
}
