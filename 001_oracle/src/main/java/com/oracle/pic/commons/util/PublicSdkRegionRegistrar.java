package com.oracle.pic.commons.util;

import com.oracle.bmc.internal.EndpointBuilder;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for registering any realms or regions that are available in commons but are not
 * yet available in the public sdk.
 *
 * There are runtime checks here to support multiple versions of the sdk.
 *
 * Registration should only be done if the method {@link #isPublicSdkAvailable()} returns true.
 */
final class PublicSdkRegionRegistrar {

    private static final Logger log = LoggerFactory.getLogger(PublicSdkRegionRegistrar.class);

    /**
     * Evaluated once at class initialization, so the result is fixed for the life of the JVM.
     */
    private static final boolean IS_PUBLIC_SDK_AVAILABLE = isPublicSdkAvailable();


    /**
     * Probes through Class.forName so that a missing or older SDK yields false here instead of an
     * error.
     */
    private static boolean isPublicSdkAvailable() {
        try {
            // Before 1.5.6, Region was an enum, and `register` does not exist
            final Class<?> publicRegionClass = Class.forName("com.oracle.bmc.Region");
            if (publicRegionClass.isEnum()) {
                log.info("Public SDK version is too old, upgrade to 1.5.6+ if you want to use registration");
                return false;
            }

            // Even if the region class is available, the Endpoint builder must also have the method overrideRegionId
            final Class<?> endpointBuilderClass = Class.forName("com.oracle.bmc.internal.EndpointBuilder");
            // Only the existence of the method is checked. The returned Method is discarded.
            endpointBuilderClass.getMethod("overrideRegionId", String.class, String.class);

            // If we have reached this point, we have loaded the class and the methods,
            // there is no further action for us to perform
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            // class or some of the methods are missing, registration should not be done
            log.info("Public SDK is not available or too old.  Minimum version for registration is 1.5.6");
        }

        return false;
    }

    /**
     * Called at the end of Region's static initializer, after its lookup maps are built. R1 is
     * registered before the SDK region set is captured, so us-seattle-1 is already present and is
     * skipped by the loop.
     */
    static void registerAllRegions() {
        if (!IS_PUBLIC_SDK_AVAILABLE) {
            return;
        }

        // always register R1
        registerR1();

        // Get all the known sdk regions
        final Set<String> currentSdkRegions = Arrays.asList(com.oracle.bmc.Region.values()).stream()
                .map(com.oracle.bmc.Region::getRegionId)
                .collect(Collectors.toSet());

        // loop through all the supported regions we have in commons and register the ones
        // not yet known to the sdk
        for (Region region : Region.values()) {
            // Commons public region names are compared against SDK region ids.
            if (!currentSdkRegions.contains(region.getPublicRegionName())) {
                attemptToRegisterRegion(region);
            }
        }
    }

    private static void registerR1() {
        log.info("Registering R1 region to public SDK");

        final com.oracle.bmc.Realm R1 = com.oracle.bmc.Realm.register("region1", "oracleiaas.com");
        final com.oracle.bmc.Region seattle = com.oracle.bmc.Region.register("us-seattle-1", R1, "sea");
        EndpointBuilder.overrideRegionId(seattle.getRegionId(), "r1");
    }

    private static void attemptToRegisterRegion(Region region) {
        log.info("Found region that is not available in the public SDK, will attempt to register it: {}", region);

        // A null realm means the region is skipped with a log line; no exception is raised.
        final com.oracle.bmc.Realm publicRealm = findRealm(region.getRealm());
        if (publicRealm == null) {
            log.info("Could not find realm for {}, will not register", region);
            return;
        }

        log.info("Registering region {} under realm {}", region, publicRealm);
        com.oracle.bmc.Region.register(region.getPublicRegionName(), publicRealm, region.getAirportCode());
    }

    /**
     * Matches by constant name, for example OC1 to "OC1". An IllegalArgumentException from valueOf
     * is taken to mean that the SDK does not know the realm.
     */
    private static com.oracle.bmc.Realm findRealm(Realm realm) {
        try {
            return com.oracle.bmc.Realm.valueOf(realm.name());
        } catch (IllegalArgumentException e) {
            // invalid name, try to register then return
            return attemptToRegisterRealm(realm);
        }
    }

    /**
     * Realms without a public domain name (DEV, DESKTOP, the integ realms, OC0, REGION1) return
     * null, so their regions are never registered here. The realm is registered under its
     * lower-case name, for example "oc8" with "oraclerealm8.com".
     */
    private static com.oracle.bmc.Realm attemptToRegisterRealm(Realm realm) {
        log.info("Found realm that was not available in the public SDK, will attempt to register it: {}", realm);

        final Optional<String> domainNameForRealm = realm.getPublicDomainName();
        if (!domainNameForRealm.isPresent()) {
            log.info("Cannot register realm {}, no domain name available", realm);
            return null;
        }

        final String secondLevelDomain = domainNameForRealm.get();
        log.info("Registering realm {} with second level domain {}", realm, secondLevelDomain);
        return com.oracle.bmc.Realm.register(realm.getName(), secondLevelDomain);
    }

    private PublicSdkRegionRegistrar() {
    }
}
