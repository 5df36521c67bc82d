package com.oracle.pic.commons.util;

import java.util.Optional;

/**
 * Collection of utility methods for use by Java service SDKs. These methods are not recommended for general use.
 *
 * Methods in this package should be used with great care. They are in most cases utility methods related to
 * endpoint naming.
 */
@Deprecated
public final class EndpointUtils {

    /**
     * Static helpers only; never instantiated.
     */
    private EndpointUtils() {
    }

    @Deprecated
    public static String getPublicRegionName(Region region) {
        return region.getPublicRegionName();
    }

    @Deprecated
    public static Optional<String> getPublicDomainName(Region region) {
        return region.getPublicDomainName();
    }

    @Deprecated
    public static Optional<String> getIaasDomainName(Region region) {
        return region.getIaasDomainName();
    }

    @Deprecated
    public static Optional<String> getPublicDomainName(Realm realm) {
        return realm.getPublicDomainName();
    }

    @Deprecated
    public static Optional<String> getIaasDomainName(Realm realm) {
        return realm.getIaasDomainName();
    }

    @Deprecated
    public static Optional<String> getOciPublicDomainName(Region region) {
        return region.getOciPublicDomainName();
    }

    @Deprecated
    public static Optional<String> getOciIaasDomainName(Region region) {
        return region.getOciIaasDomainName();
    }

    /**
     * This method provides a domain name where a service Id can be substituted to create a valid
     * endpoint.
     *
     * <p><b>IMPORTANT:</b> Do <b>not</b> use this method to generate endpoints on client side.
     * This is for server-side endpoint discovery only.
     *
     * @param region The region where one wants to get the substrate domain name.
     * @return The region's internal name as the substrate domain name.
     */
    @Deprecated
    public static Optional<String> getSubstrateDomainName(Region region) {
        // Optional.of throws if the internal name is null, so this never returns an empty
        // Optional.
        return Optional.of(region.getInternalName());
    }

    /**
     * Gets the substrate domain name including the identifier for the substrate
     * itself
     *
     * <p><b>IMPORTANT:</b> Do <b>not</b> use this method to generate endpoints on client side.
     * This is for server-side endpoint discovery only.
     *
     * @return The overlay domain name, if present.
     */
    @Deprecated
    public static Optional<String> getSubstrateDomainName(AvailabilityDomain ad) {
        return ad.getSubstrateDomainName();
    }
}
