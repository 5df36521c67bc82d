package com.oracle.pic.commons.configuration;

import com.oracle.pic.commons.configuration.location.Location;
import com.oracle.pic.commons.configuration.location.LocationOverride;
import com.oracle.pic.commons.util.Region;

import java.util.OptionalInt;

import org.apache.commons.lang3.StringUtils;

/**
 * Standard environment configuration for applications, resolved from the environment files or from a
 * location override.
 */
public class EnvironmentConfig {
    /**
     * Resolved once in the constructor; every getter reads this snapshot, and later changes to the
     * environment files are not seen.
     */
    private final Location location;

    /**
     * Fetch and set default Region, AvailabilityDomain, and FaultDomain
     *
     * @param locationOverride optional object containing overrides of Region, AvailabilityDomain, and FaultDomain
     * @deprecated
     */
    @Deprecated
    public EnvironmentConfig(LocationOverride locationOverride) {
        this(locationOverride, false);
    }

    /**
     * Fetch and set default Region, AvailabilityDomain, and FaultDomain
     *
     * @param locationOverride optional object containing overrides of Region, AvailabilityDomain, and FaultDomain
     * @param usePhysicalAvailabilityDomain passed on when the location is read from the environment files
     */
    public EnvironmentConfig(LocationOverride locationOverride, boolean usePhysicalAvailabilityDomain) {
        this.location = resolveLocation(locationOverride, usePhysicalAvailabilityDomain);
    }

    /**
     * Helper method to get region and domain info.
     *
     * @param locationOverride if present, used to determine region and domain; otherwise the environment files
     *                         are used
     * @param usePhysicalAvailabilityDomain passed on when the location is read from the environment files
     * @return a Location object with the initialized values of available location configuration parameters
     */
    private Location resolveLocation(LocationOverride locationOverride, boolean usePhysicalAvailabilityDomain) {
        // With an override, only the override is used and usePhysicalAvailabilityDomain has no
        // effect.
        return locationOverride == null
                ? Location.fromEnvironmentFiles(usePhysicalAvailabilityDomain)
                : Location.fromLocationOverride(locationOverride);
    }

    public String getRealm() {
        return location.getRegion().getRealm().getName();
    }

    public String getRegion() {
        return location.getRegion().getPublicRegionName();
    }

    public String getRegionName() {
        return location.getRegion().getName();
    }

    public String getRegionInternalName() {
        return location.getRegion().getInternalName();
    }

    public String getAvailabilityDomain() {
        return location.getAvailabilityDomain().getName();
    }

    public Integer getFaultDomain() {
        OptionalInt fdMaybe = location.getFaultDomain();
        // Returns null rather than a default when absent. Assigning the result to an int unboxes
        // it and throws NullPointerException when no fault domain is set.
        return fdMaybe.isPresent() ? fdMaybe.getAsInt() : null;
    }

    /**
     * Public domain name of the region, or null if there is none.
     * For {@link Region#SEA} the IaaS domain name is returned.
     */
    public String getPublicDomainName() {
        Region region = location.getRegion();
        // For SEA only, the public name getters fall back to the IaaS names, which may themselves
        // be null.
        if (region == Region.SEA) {
            return getIaasDomainName();
        }
        return region.getPublicDomainName().orElse(null);
    }

    /**
     * Public domain name of the region's realm, or null if there is none.
     * For {@link Region#SEA} the realm IaaS domain name is returned.
     */
    public String getRealmPublicDomainName() {
        Region region = location.getRegion();
        if (region == Region.SEA) {
            return getRealmIaasDomainName();
        }
        return region.getRealm().getPublicDomainName().orElse(null);
    }

    /**
     * OCI public domain name of the region, or null if there is none.
     * For {@link Region#SEA} the OCI IaaS domain name is returned.
     */
    public String getOciPublicDomainName() {
        Region region = location.getRegion();
        if (region == Region.SEA) {
            return getOciIaasDomainName();
        }
        return region.getOciPublicDomainName().orElse(null);
    }

    /**
     * IaaS domain name of the region, or null if there is none.
     */
    public String getIaasDomainName() {
        Region region = location.getRegion();
        return region.getIaasDomainName().orElse(null);
    }

    /**
     * IaaS domain name of the region's realm, or null if there is none.
     */
    public String getRealmIaasDomainName() {
        Region region = location.getRegion();
        return region.getRealm().getIaasDomainName().orElse(null);
    }

    /**
     * OCI IaaS domain name of the region, or null if there is none.
     */
    public String getOciIaasDomainName() {
        Region region = location.getRegion();
        return region.getOciIaasDomainName().orElse(null);
    }

    /**
     * Returns the AD number as a name string; getNumberForAd returns it as an int.
     */
    public String getAdNumber() {
        return location.getAvailabilityDomain().getAdNumberName();
    }

    public int getNumberForAd() {
        return location.getAvailabilityDomain().getAdNumber();
    }

    public boolean isAvailabilityDomain() {
        return location.getAvailabilityDomain().isAvailabilityDomain();
    }

    /**
     * @return db tns name: the region internal name without dashes
     **/
    public String getDbTnsName() {
        String regionName = location.getRegion().getInternalName();

        // Removes every dash, for example "ab-cd-1" becomes "abcd1".
        return regionName
                .replace("-", "");
    }

    /**
     * @return The ODO application alias, or the ODO application ID if the alias is blank, from the environment;
     * null if both are blank.
     */
    public String getOdoApplicationAlias() {
        // The alias wins unless it is null, empty or whitespace; then the ID is used. The result
        // is trimmed, and blank becomes null. For example, alias "  " and ID " x " gives "x".
        return StringUtils.trimToNull(
                StringUtils.defaultIfBlank(System.getenv("ODO_APPLICATION_ALIAS"),
                        System.getenv("ODO_APPLICATION_ID")));
    }

    /**
     * @return The ODO application resource ID from the environment, or null if blank.
     */
    public String getOdoApplicationResourceId() {
        // These ODO values are read from the environment on every call, unlike the location.
        return StringUtils.trimToNull(System.getenv("ODO_APPLICATION_RESOURCE_ID"));
    }

    /**
     * @return The ODO pool alias from the environment, or null if blank.
     */
    public String getOdoPoolAlias() {
        return StringUtils.trimToNull(System.getenv("ODO_POOL_ALIAS"));
    }

    /**
     * @return The ODO pool resource ID from the environment, or null if blank.
     */
    public String getOdoPoolResourceId() {
        return StringUtils.trimToNull(System.getenv("ODO_POOL_RESOURCE_ID"));
    }

    /**
     * @return The ODO build tag from the environment, or null if blank.
     */
    public String getOdoBuildTag() {
        return StringUtils.trimToNull(System.getenv("ODO_BUILD_TAG"));
    }
}
