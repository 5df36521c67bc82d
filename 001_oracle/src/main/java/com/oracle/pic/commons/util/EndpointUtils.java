package com.oracle.pic.commons.util;

import java.util.Optional;

/**
 * Deprecated helpers that delegate to {@link Region}, {@link Realm} and {@link AvailabilityDomain}.
 */
@Deprecated
public final class EndpointUtils {

    /**
     * Prevents instantiation; the class holds only static forwarding methods.
     */
    private EndpointUtils() {

    }

    /**
     * @deprecated Use: {@link Region#getPublicRegionName()}
     */
    @Deprecated
    public static String getPublicRegionName(Region region) {
        // Each helper forwards to its argument without a null check, so a null argument throws
        // NullPointerException.
        return region.getPublicRegionName();
    }

    /**
     * @deprecated Use: {@link Region#getPublicDomainName()}
     * @return Public domain name
     */
    @Deprecated
    public static Optional<String> getPublicDomainName(Region region) {
        return region.getPublicDomainName();
    }

    /**
     * @deprecated Use: {@link Region#getIaasDomainName()}
     * @return Iaas domain name
     */
    @Deprecated
    public static Optional<String> getIaasDomainName(Region region) {
        return region.getIaasDomainName();
    }

    /**
     * @deprecated Use: {@link Realm#getPublicDomainName()}
     * @return Public domain name
     */
    @Deprecated
    public static Optional<String> getPublicDomainName(Realm realm) {
        return realm.getPublicDomainName();
    }

    /**
     * @deprecated Use: {@link Realm#getIaasDomainName()}
     * @return Iaas domain name
     */
    @Deprecated
    public static Optional<String> getIaasDomainName(Realm realm) {
        return realm.getIaasDomainName();
    }

    /**
     * @deprecated Use: {@link Region#getOciPublicDomainName()}
     * @return Public domain name
     */
    @Deprecated
    public static Optional<String> getOciPublicDomainName(Region region) {
        return region.getOciPublicDomainName();
    }

    /**
     * @deprecated Use: {@link Region#getOciIaasDomainName()}
     * @return Iaas domain name
     */
    @Deprecated
    public static Optional<String> getOciIaasDomainName(Region region) {
        return region.getOciIaasDomainName();
    }

    /**
     * @deprecated Returns the region's internal name.
     */
    @Deprecated
    public static Optional<String> getSubstrateDomainName(Region region) {
        // Unlike the other helpers this wraps the internal name itself, so the result is never
        // empty; a null internal name makes Optional.of throw NullPointerException.
        return Optional.of(region.getInternalName());
    }

    /**
     * @deprecated Use: {@link AvailabilityDomain#getSubstrateDomainName()}
     */
    @Deprecated
    public static Optional<String> getSubstrateDomainName(AvailabilityDomain ad) {
        // Returns the availability domain's own Optional unchanged, so this overload can be empty.
        return ad.getSubstrateDomainName();
    }
}
