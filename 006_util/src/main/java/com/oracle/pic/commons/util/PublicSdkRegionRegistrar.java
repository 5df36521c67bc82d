package com.oracle.pic.commons.util;

import com.oracle.bmc.internal.EndpointBuilder;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the regions known to this library with the public SDK when a recent enough public SDK is on the
 * classpath.
 */
final class PublicSdkRegionRegistrar {

    private static final Logger log = LoggerFactory.getLogger(PublicSdkRegionRegistrar.class);

    /**
     * Computed once when the class loads, so the reflection checks and their log lines run at most
     * once per class loader.
     */
    private static final boolean IS_PUBLIC_SDK_AVAILABLE = isPublicSdkAvailable();

    private PublicSdkRegionRegistrar() {
    }

    private static boolean isPublicSdkAvailable() {
        try {
            Class<?> publicRegionClass = Class.forName("com.oracle.bmc.Region");
            // Only a class-style Region offers register(); an enum Region cannot take new values
            // at runtime.
            if (publicRegionClass.isEnum()) {
                // Older versions have the old-style enum instead
                log.info("Public SDK version is too old, upgrade to 1.5.6+ if you want to use registration");
                return false;
            }
            // Verify class and method needed are available
            Class<?> endpointBuilderClass = Class.forName("com.oracle.bmc.internal.EndpointBuilder");
            // The result is unused; the call only proves the method exists and throws
            // NoSuchMethodException when it does not.
            endpointBuilderClass.getMethod("overrideRegionId", String.class, String.class);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException ex) {
            log.info("Public SDK is not available or too old.  Minimum version for registration is 1.5.6");
            return false;
        }
    }

    /**
     * Attempts to register all regions defined in this SDK against the public SDK.
     *
     * Does nothing if the public SDK is not on the classpath.
     */
    static void registerAllRegions() {
        if (!IS_PUBLIC_SDK_AVAILABLE) {
            return;
        }
        // Only R1 is registered manually here;
        // all other regions are handled by the generic registration code.
        registerR1();

        // Built from the public SDK's regions after R1 is registered, so R1 counts as already
        // known and is not registered twice.
        final Set<String> currentSdkRegions = Arrays.asList(com.oracle.bmc.Region.values()).stream()
                .map(com.oracle.bmc.Region::getRegionId)
                .collect(Collectors.toSet());
        for (Region r : Region.values()) {
            // Matching is by public region name, so a local region whose name is already in the
            // public SDK is left alone.
            if (!currentSdkRegions.contains(r.getPublicRegionName())) {
                attemptToRegisterRegion(r);
            }
        }
    }

    private static void registerR1() {
        log.info("Registering R1 region to public SDK");
        final com.oracle.bmc.Realm REGION1 = com.oracle.bmc.Realm.register("region1", "oracleiaas.com");
        final com.oracle.bmc.Region R1 = com.oracle.bmc.Region.register("us-seattle-1", REGION1, "sea");
        // Maps the public region id to the short id "r1" used in endpoints.
        EndpointBuilder.overrideRegionId(R1.getRegionId(), "r1");
    }

    private static void attemptToRegisterRegion(Region region) {
        log.info("Found region that is not available in the public SDK, will attempt to register it: {}", region);
        final com.oracle.bmc.Realm realm = findRealm(region.getRealm());
        // A null realm means no realm could be found or registered, so the region is skipped
        // rather than failing the whole run.
        if (realm == null) {
            log.info("Could not find realm for {}, will not register", region);
            return;
        }
        log.info("Registering region {} under realm {}", region, realm);
        com.oracle.bmc.Region.register(region.getPublicRegionName(), realm, region.getAirportCode());
    }

    // Not all realms may be registered in the current SDK, so check first, and register a realm if not already
    // available.
    private static com.oracle.bmc.Realm findRealm(Realm realm) {
        try {
            // Lookup is by the enum constant name, while registration below uses getName(); both
            // must refer to the same realm.
            return com.oracle.bmc.Realm.valueOf(realm.name());
        } catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for an unknown realm, which is the signal to
            // register it here.
            return attemptToRegisterRealm(realm);
        }
    }

    private static com.oracle.bmc.Realm attemptToRegisterRealm(Realm realm) {
        log.info("Found realm that was not available in the public SDK, will attempt to register it: {}", realm);
        Optional<String> domainNameForRealm = realm.getPublicDomainName();
        if (!domainNameForRealm.isPresent()) {
            log.info("Cannot register realm {}, no domain name available", realm);
            // Callers must handle null; the region that needed this realm is then not registered.
            return null; // Can't handle this realm
        }
        final String secondLevelDomain = domainNameForRealm.get();
        log.info("Registering realm {} with second level domain {}", realm, secondLevelDomain);
        return com.oracle.bmc.Realm.register(realm.getName(), secondLevelDomain);
    }
}
