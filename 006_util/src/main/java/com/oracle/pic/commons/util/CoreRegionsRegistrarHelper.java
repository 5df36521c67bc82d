/*
 * Loads realm, geo region, region and availability domain definitions from JSON into the static
 * registries of Realm, GeoRegion, Region and AvailabilityDomain. The JSON can come from a stream,
 * a file, an override file with a default fallback, or the instance metadata service, and every
 * path ends in importDataFromJson, which parses an ImportExportWrapper and passes it to
 * importData. importData imports realms, then geo regions, then regions, then ADs, because each
 * later type looks up an earlier one by name. The metadata client, URI and hard-failure flag are
 * shared static state that the setters change for all later calls.
 */
package com.oracle.pic.commons.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.commons.markets.MarketDetails;
import com.oracle.pic.commons.util.io.ImportExportAd;
import com.oracle.pic.commons.util.io.ImportExportGeoRegion;
import com.oracle.pic.commons.util.io.ImportExportRealm;
import com.oracle.pic.commons.util.io.ImportExportRegion;
import com.oracle.pic.commons.util.io.ImportExportWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class with utility methods used by the core regions registrar
 */
public final class CoreRegionsRegistrarHelper {
    private static final Logger log = LoggerFactory.getLogger(CoreRegionsRegistrarHelper.class);
    /**
     * The single client is shared by both metadata calls and can be swapped through
     * setInstanceMetadataClient.
     */
    private static Client instanceMetadataClient = ClientBuilder.newClient();
    /**
     * Resolving "/" against the SDK metadata base URL drops its path and keeps scheme and host.
     * The "/opc/v2/..." paths below are then added from the host root.
     */
    @VisibleForTesting
    static URI instanceMetadataUri = URI.create(
            com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider.metadataBaseUrl()).resolve("/");
    /**
     * When false, a failed metadata import is only logged. When true, it is rethrown to the
     * caller.
     */
    private static boolean enableHardMetadataFailure = false;

    /**
     * Each registry has its own lock, and the valueOf check and the register call for that type
     * both run under it. Without the lock, two concurrent imports of one name could both see it as
     * unknown and register it twice.
     */
    private static final Object REALM_LOCK = new Object();
    private static final Object REGION_LOCK = new Object();
    private static final Object GEO_REGION_LOCK = new Object();
    private static final Object AD_LOCK = new Object();

    /**
     * Method for importing region, realm, availability domain and geo data from JSON input
     */
    public static void importDataFromJson(@Nonnull InputStream input) {
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Malformed JSON surfaces as an IOException here and is rethrown unchecked. The input
            // stream is not closed by this method, so the caller keeps ownership of it.
            final ImportExportWrapper data = objectMapper.readValue(input, ImportExportWrapper.class);
            importData(data);
        } catch (IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }

    /**
     * Method for importing region, realm, availability domain and geo data from a JSON file
     */
    public static void importDataFromJsonPath(@Nonnull Path path) {
        // try-with-resources closes the file after the import. A missing or unreadable file
        // becomes an UncheckedIOException.
        try (final InputStream stream = Files.newInputStream(path)) {
            importDataFromJson(stream);
        } catch (IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }

    /**
     * Method for importing region, realm, availability domain and geo data from a JSON file,
     * and if the file can't be opened, import the default configuration
     */
    public static void importDataFromJsonPathWithOverride(@Nonnull Path defaultPath, @Nonnull Path overridePath) {
        // The override file is tried first, and any IOException while opening it falls back to the
        // default file. A parse error in the override is already unchecked inside
        // importDataFromJson, so it propagates without a fallback.
        try (final InputStream stream = Files.newInputStream(overridePath)) {
            importDataFromJson(stream);
        } catch (IOException exc1) {
            try (final InputStream stream = Files.newInputStream(defaultPath)) {
                importDataFromJson(stream);
            } catch (IOException exc2) {
                // When both files fail, the default-path exception is thrown with the
                // override-path exception as its cause. The cast is needed because initCause
                // returns Throwable.
                throw new UncheckedIOException((IOException) exc2.initCause(exc1));
            }
        }
    }

    /**
     * Method for fetching region, realm, availability domain and geo data from the instance metadata service in JSON
     * format and loading it into the {@link ImportExportWrapper} format.
     */
    public static void importDataFromInstanceMetadata() {
        try {
            try (Response response = instanceMetadataClient
                    .target(instanceMetadataUri)
                    .path("/opc/v2/iaasInfo")
                    .request(MediaType.APPLICATION_JSON)
                    .header(HttpHeaders.AUTHORIZATION, "Bearer Oracle")
                    .get()) {
                // The entity is read as a raw InputStream and parsed directly. The response is
                // closed only after the import finishes.
                importDataFromJson((InputStream) response.getEntity());
            }
        } catch (ProcessingException exc) {
            // Connection-level failures are swallowed by default, so startup continues with
            // whatever was already registered.
            log.warn("Region data import from instance metadata failed", exc);
            if (enableHardMetadataFailure) {
                throw exc;
            }
        }
    }

    /**
     * Method for looking up the current region from the instance metadata service
     */
    public static Region lookupCurrentRegionFromInstanceMetadata() {
        // This call uses the same endpoint and header as the import, but a failed request here is
        // not caught and reaches the caller.
        final String publicRegionName = instanceMetadataClient
                .target(instanceMetadataUri)
                .path("/opc/v2/iaasInfo/region/publicRegionName")
                .request(MediaType.APPLICATION_JSON)
                .header(HttpHeaders.AUTHORIZATION, "Bearer Oracle")
                .get(String.class);
        return Region.fromPublicRegionName(publicRegionName);
    }

    public static void setInstanceMetadataClient(@Nonnull Client instanceMetadataClient) {
        CoreRegionsRegistrarHelper.instanceMetadataClient = instanceMetadataClient;
    }

    public static void setInstanceMetadataUri(@Nonnull URI instanceMetadataUri) {
        CoreRegionsRegistrarHelper.instanceMetadataUri = instanceMetadataUri;
    }

    public static void setEnableHardMetadataFailure(boolean enableHardMetadataFailure) {
        CoreRegionsRegistrarHelper.enableHardMetadataFailure = enableHardMetadataFailure;
    }

    @VisibleForTesting
    static <T> List<T> concat(@Nullable T element, @Nullable List<T> elements) {
        Stream.Builder<T> builder = Stream.builder();
        if (element != null) {
            builder.add(element);
        }
        if (elements != null) {
            elements.forEach(alt -> {
                if (!alt.equals(element)) {
                    builder.add(alt);
                }
            });
        }
        return builder.build().collect(Collectors.toList());
    }

    @VisibleForTesting
    static String enumify(String s) {
        return s.toUpperCase(Locale.ROOT)
                .replace("-", "_")
                // use the legacy region names for these regions
                .replace("US_ASHBURN_1", "IAD")
                .replace("US_PHOENIX_1", "PHX");
    }

    @VisibleForTesting
    static void importRealm(@Nonnull ImportExportRealm jaxbRealm) {
        final String enumName = enumify(jaxbRealm.getName());
        synchronized (REALM_LOCK) {
            // valueOf serves as the existence check: a known realm is left unchanged, and only an
            // IllegalArgumentException leads to registration. Re-importing therefore never updates
            // an existing realm. getAttributes() is dereferenced directly, so a realm being
            // registered must carry attributes.
            try {
                Realm.valueOf(enumName);
                log.debug("Skipping import of realm {} since realm is already known", enumName);
            } catch (IllegalArgumentException exc) {
                log.debug("Importing new unknown realm {}", enumName);
                Realm.register(new Realm(enumName,
                        jaxbRealm.getName(),
                        concat(jaxbRealm.getPublicDomainName(), jaxbRealm.getAlternativePublicDnsNames()),
                        concat(jaxbRealm.getIaasDomainName(), jaxbRealm.getAlternativeIaasDomainNames()),
                        RealmAttributes
                                .builder()
                                .test(jaxbRealm.getAttributes().getIsTest())
                                .disconnected(jaxbRealm.getAttributes().getIsDisconnected())
                                .firstRegion(jaxbRealm.getAttributes().getFirstRegion())
                                .market(Optional.ofNullable(jaxbRealm.getAttributes().getMarket()).map(input ->
                                        MarketDetails
                                                .builder()
                                                .name(input.getName())
                                                .mode(input.getMode())
                                                .build()).orElse(null))
                                .build(),
                        jaxbRealm.getRealmConsoleEndpoint(),
                        jaxbRealm.getRealmType(),
                        jaxbRealm.getPhysicalRealm(),
                        jaxbRealm.getLabRealm(),
                        jaxbRealm.getSovereignRealm(),
                        Optional.ofNullable(jaxbRealm.getComplianceRegulations()),
                        jaxbRealm.getServiceMetadata()));
            }
        }
    }

    @VisibleForTesting
    static void importGeoRegion(@Nonnull ImportExportGeoRegion jaxbGeoRegion) {
        // The internal name is enumified and "_REGION" is removed, so "NORTH_AMERICA_REGION"
        // becomes "NORTH_AMERICA" and matches the constant already registered in GeoRegion. "DEV"
        // stays "DEV".
        final String enumName = enumify(jaxbGeoRegion.getInternalName()).replace("_REGION", "");
        synchronized (GEO_REGION_LOCK) {
            try {
                GeoRegion.valueOf(enumName);
                log.debug("Skipping import of geo region {} since region is already known", enumName);
            } catch (IllegalArgumentException exc) {
                log.debug("Importing new unknown geo region {}", enumName);
                GeoRegion.register(new GeoRegion(enumName, jaxbGeoRegion.getInternalName(), jaxbGeoRegion.getDisplayName()));
            }
        }
    }

    @VisibleForTesting
    static void importRegion(@Nonnull ImportExportRegion jaxbRegion) {
        final String enumName = enumify(jaxbRegion.getName());
        synchronized (REGION_LOCK) {
            try {
                Region.valueOf(enumName);
                log.debug("Skipping import of region {} since region is already known", enumName);
            } catch (IllegalArgumentException exc) {
                log.debug("Importing new unknown region {}", enumName);
                // Realm.fromName needs the realm to be known already, which importData's order
                // provides within one payload. An unknown geo internal name makes
                // GeoRegion.fromInternalName throw IllegalArgumentException, while an absent one
                // gives null. An unrecognised legacy data center id maps to an empty Optional,
                // because fromDataCenterRegionId returns null for it.
                Region.register(new Region(enumName,
                        Realm.fromName(jaxbRegion.getRealmName()),
                        jaxbRegion.getPublicRegionName(),
                        jaxbRegion.getAirportCode(),
                        jaxbRegion.getDisplayName(),
                        Optional.ofNullable(jaxbRegion.getGeoRegion()).map(GeoRegion::fromInternalName).orElse(null),
                        jaxbRegion.getAdIdCodePrefix(),
                        Optional.empty(),
                        Optional.ofNullable(jaxbRegion.getInternalName()),
                        Optional.ofNullable(jaxbRegion.getLegacyDataCenterRegion()).map(LegacyDataCenterRegion::fromDataCenterRegionId),
                        jaxbRegion.getCountryName(),
                        jaxbRegion.getTzDataName(),
                        Optional.ofNullable(jaxbRegion.getRegionComplianceRegulation()),
                        jaxbRegion.getServiceMetadata()));
            }
        }
    }

    @VisibleForTesting
    static void importAd(ImportExportAd jaxbAd) {
        final String enumName = enumify(jaxbAd.getName());
        synchronized (AD_LOCK) {
            try {
                AvailabilityDomain.valueOf(enumName);
                log.debug("Skipping import of AD {} since AD is already known", enumName);
            } catch (IllegalArgumentException exc) {
                log.debug("Importing new unknown AD {}", enumName);
                // The region is looked up by its public region name, so regions must be imported
                // before ADs.
                final Region region = Region.fromPublicRegionName(jaxbAd.getPublicRegionName());
                AvailabilityDomain.AdOrPop adOrPop = AvailabilityDomain.AdOrPop.fromName(jaxbAd.getName());
                String bootstrapFootprint = jaxbAd.getBootstrapFootprint();

                if (adOrPop.isAd()) {
                    AvailabilityDomain.register(new AvailabilityDomain(enumName, region, adOrPop, bootstrapFootprint));
                } else if (!adOrPop.isAd()) {
                    // For a non-AD entry, the suffix is the id code after the region's AD id code
                    // prefix plus one separator character. For example, prefix "abc" (length 3)
                    // and id code "abc-x1" give substring(4), which is "x1".
                    final String popAdIdCodeSuffix = jaxbAd.getIdCode().substring(region.getAdIdCodePrefix().length() + 1);
                    AvailabilityDomain.register(new AvailabilityDomain(
                            enumName,
                            region,
                            adOrPop,
                            popAdIdCodeSuffix,
                            bootstrapFootprint));
                }
            }
        }
    }

    @VisibleForTesting
    static void importData(ImportExportWrapper data) {
        // Each type accepts a single object and a list, and the single object is imported first.
        // Entries imported before a failure stay registered, because nothing is rolled back.
        try {
            Optional.ofNullable(data.getRealm()).ifPresent(CoreRegionsRegistrarHelper::importRealm);
            if (data.getRealms() != null) {
                data.getRealms().forEach(CoreRegionsRegistrarHelper::importRealm);
            }

            Optional.ofNullable(data.getGeoRegion()).ifPresent(CoreRegionsRegistrarHelper::importGeoRegion);
            if (data.getGeoRegions() != null) {
                data.getGeoRegions().forEach(CoreRegionsRegistrarHelper::importGeoRegion);
            }

            Optional.ofNullable(data.getRegion()).ifPresent(CoreRegionsRegistrarHelper::importRegion);
            if (data.getRegions() != null) {
                data.getRegions().forEach(CoreRegionsRegistrarHelper::importRegion);
            }

            if (data.getAvailabilityDomains() != null) {
                data.getAvailabilityDomains().forEach(CoreRegionsRegistrarHelper::importAd);
            }
        } catch (IllegalArgumentException exc) {
            // Only IllegalArgumentException and IllegalStateException are rewrapped with this
            // message; other exceptions propagate as they are.
            throw new IllegalArgumentException("failed to import region data", exc);
        } catch (IllegalStateException exc) {
            throw new IllegalStateException("failed to import region data", exc);
        }
        // register the known regions with the public SDK
        PublicSdkRegionRegistrar.registerAllRegions();
    }

    private CoreRegionsRegistrarHelper() {
    }
}
