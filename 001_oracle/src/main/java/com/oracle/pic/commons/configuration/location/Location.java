package com.oracle.pic.commons.configuration.location;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.HostUtils;
import com.oracle.pic.commons.util.Region;

import java.util.OptionalInt;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * This class represents the region, availability domain and fault domain of the location for a service, a dependency
 * or the current host.  Fault domain information is optional, so it is possible to represent a location that is known
 * to the level of an AD, but not an FD.
 */
@Getter
@AllArgsConstructor
@JsonDeserialize(builder = Location.LocationBuilder.class)
@Builder
public class Location {

    /**
     * The region.  Must be non-null.
     */
    @NonNull
    private Region region;

    /**
     * The availability domain.  Must be non-null.
     */
    @NonNull
    private AvailabilityDomain availabilityDomain;

    /**
     * The fault domain number.  Value is not present if the FD is unknown.
     */
    private OptionalInt faultDomain;

    /**
     * Returns true if and only if the region of this Location matches the region of the availability domain.
     *
     * @return true if the region and availabilityDomain.getRegion() are consistent.
     */
    public boolean isValid() {
        // Construction never calls this, so an inconsistent Location can exist until it is
        // checked. Only the region is compared, and the fault domain is never examined.
        return getAvailabilityDomain().getRegion().equals(getRegion());
    }

    /**
     * Returns a Location derived from local files.
     * <p>
     * Reads various local files that are stored when the instance is launched
     *
     * @return A location corresponding to the location of the current host
     */
    public static Location fromEnvironmentFiles() {
        // Uses the logical AD name, not the physical one.
        return fromEnvironmentFiles(false);
    }

    /**
     * Returns a Location derived from local files.
     * <p>
     * Reads various local files that are stored when the instance is launched
     * <p>
     * If usePhysicalAdLocation is true, the physical AD name of the host is read instead of the AD name.
     */
    public static Location fromEnvironmentFiles(boolean usePhysicalAdLocation) {
        // The region must be resolved first, because the AD name is interpreted relative to it.
        // Any missing or unknown value fails immediately with a RuntimeException.
        final String regionName = HostUtils.getRegionName().orElseThrow(() ->
                new RuntimeException("Could not look up Region from local files (/etc/region)"));
        final Region region = Region.optionalFromInternalName(regionName).orElseThrow(() ->
                new RuntimeException("Could not look up Region for region '" + regionName + "' found in local file " +
                        "(/etc/region)"));
        final String adName;
        if (usePhysicalAdLocation) {
            adName = HostUtils.getPhysicalAdName().orElseThrow(() ->
                    new RuntimeException("Could not look up AD from local file (/etc/physical-availability-domain)"));
        } else {
            adName = HostUtils.getAdName().orElseThrow(() ->
                    new RuntimeException("Could not look up AD from local file (/etc/availability-domain)"));
        }
        // An empty result is kept as-is; only the region and AD are mandatory.
        final OptionalInt fdNumber = HostUtils.getFdNumber();
        final AvailabilityDomain availabilityDomain;
        try {
            // Wraps the failure to name both inputs while keeping the original exception as the
            // cause.
            availabilityDomain = AvailabilityDomain.fromRegionAndAdNumberName(region, adName);
        } catch (RuntimeException e) {
            throw new RuntimeException("Found invalid availability domain from region " + region.getInternalName() +
                    " and ad number name " + adName + " from local files (/etc/region, /etc/availability-domain)", e);
        }

        return new Location(region, availabilityDomain, fdNumber);
    }

    /**
     * Creates a new location based on an existing {@code LocationOverride}
     *
     * @param locationOverride The location override data
     * @return New Location object initialized using the data contained in {@code locationOverride}
     */
    public static Location fromLocationOverride(LocationOverride locationOverride) {
        // A null override fault domain becomes OptionalInt.empty(). Region and AD are already
        // guaranteed non-null by LocationOverride's @NonNull fields.
        return Location.builder()
                .region(locationOverride.getRegion())
                .availabilityDomain(locationOverride.getAvailabilityDomain())
                .faultDomain(locationOverride.getFaultDomain() != null ?
                        OptionalInt.of(locationOverride.getFaultDomain()) : OptionalInt.empty())
                .build();
    }

    /**
     * The empty prefix lets Jackson map JSON keys such as "region" directly onto the
     * Lombok-generated builder methods.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class LocationBuilder {
    }
}
