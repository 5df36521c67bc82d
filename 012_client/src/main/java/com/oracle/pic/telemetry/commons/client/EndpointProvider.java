package com.oracle.pic.telemetry.commons.client;

import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.HostUtils;
import com.oracle.pic.commons.util.MarketOperatingMode;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EndpointProvider {
    /**
     * Computed once at class load: every realm whose market runs in government mode, plus OC5.
     * Endpoints in these realms are rewritten to https in getEndpoint(String, String).
     */
    public static final Set<Realm> HTTPS_REALMS = ImmutableSet.copyOf(
            Stream.of(Realm.values())
                    .filter(realm -> realm.getAttributes().getMarket().getMode() == MarketOperatingMode.GOVERNMENT
                    || realm == Realm.OC5)
                    .collect(Collectors.toSet())
    );

    public static final String OVERRIDE_PROPERTY = "ENVIRONMENT_OVERRIDE";

    protected Config config;

    public EndpointProvider(String configPath) {
        this.config = ConfigFactory.parseResources(getClass(), configPath);
    }

    /**
     * Keys are read under "service-endpoints.". With Typesafe Config, getString throws
     * ConfigException for a missing key rather than returning null.
     */
    private Optional<String> getValueFromClientConfig(String key) {
        return Optional.ofNullable(config.getString("service-endpoints." + key));
    }

    private Optional<String> getServiceEndpointTemplateFromClientConfig() {
        return getValueFromClientConfig("service-endpoint-template");
    }

    private Optional<String> getHostEndpointHostTemplateFromClientConfig() {
        return getValueFromClientConfig("host-endpoint-template");
    }

    public String getEndpoint() {
        String adName;
        String regionName;
        try {
            // Both values come from files on the local host. An empty Optional is turned into a
            // RuntimeException.
            adName = HostUtils.getAdName().get();
            regionName = HostUtils.getRegionName().get();
        } catch (NoSuchElementException e) {
            // will be thrown by Optional.get() if the value could not be read
            throw new RuntimeException("Could not look up ad and/or region from local files.");
        }
        return getEndpoint(regionName, adName);
    }

    /**
     * Get the URL of an endpoint from a region name and ad name.
     *
     * @param regionName The name of the region. (ie. us-phoenix-1)
     * @param adName     The number of the AD in the region (ie. ad1)
     * @return The endpoint hostname and maybe port
     * @throws RuntimeException when an endpoint could not be determined.
     */
    public String getEndpoint(String regionName, String adName) {
        /*
         * Check if there is an override in the client config first
         */
        try {
            // An override is returned exactly as configured and never gets the https rewrite
            // below. If the override key is missing, getString throws ConfigException, so the code
            // falls through to the template.
            Optional<String> override = getValueFromClientConfig(getClientOverrideKey(regionName, adName));
            if (override.isPresent()) {
                return override.get();
            }
        } catch (ConfigException e) {
            // If an "override" key is not found, a ConfigException will be thrown.
        }
        // The template receives the AD first and the region second, so the first placeholder must
        // stand for the AD.
        String serviceEndpoint = getServiceEndpointTemplateFromClientConfig()
                .map(t -> String.format(t, adName, regionName))
                .orElseThrow(
                        () -> new RuntimeException(
                                String.format("Could not determine endpoint for region: %s ad: %s", regionName, adName)
                        )
                );
        Realm realm;
        try {
            // A region name this process does not recognise keeps the template output unchanged,
            // with no https handling.
            realm = Region.fromInternalName(regionName).getRealm();
        } catch (NoSuchElementException noSuchElementException) {
            return serviceEndpoint;
        }
        if (HTTPS_REALMS.contains(realm)) {
            // Realms that require https: switch the scheme and drop the default http port.
            return serviceEndpoint.replace("http:", "https:").replaceAll(":80(?![0-9])", "");
        }
        return serviceEndpoint;
    }

    /**
     * Get the URL of an endpoint from a given hostname and port
     *
     * @param hostname The hostname
     * @param port     The port
     * @return The endpoint hostname and maybe port
     * @throws RuntimeException when an endpoint could not be determined.
     */
    public String getEndpoint(String hostname, int port) {
        // The host template receives the hostname first and the port second.
        return getHostEndpointHostTemplateFromClientConfig()
                .map(t -> String.format(t, hostname, port))
                .orElseThrow(
                        () -> new RuntimeException(
                                String.format("Could not determine endpoint for hostname: %s port: %d", hostname, port)
                        )
                );
    }

    /**
     * Get the URL of an endpoint from a given availability domain name.
     *
     * @param key The name of the availability domain
     * @return The endpoint hostname and maybe port
     * @throws RuntimeException when an endpoint could not be determined.
     * @deprecated Use getEndpoint(String, String) instead
     */
    @Deprecated
    public String getEndpoint(String key) {
        // Converts an AD name into its region's internal name and AD number name, then takes the
        // same path as getEndpoint(String, String), including the override and https rules.
        AvailabilityDomain ad = AvailabilityDomain.fromName(key);
        return getEndpoint(ad.getRegion().getInternalName(), ad.getAdNumberName());
    }

    /**
     * The system property wins over the environment variable, and either one wins over
     * "<region>-<ad>", e.g. "us-phoenix-1-ad1". Setting ENVIRONMENT_OVERRIDE makes every region/AD
     * look up the same key.
     */
    private static String getClientOverrideKey(String regionName, String adName) {
        return coalesce(
                System.getProperty(OVERRIDE_PROPERTY),
                System.getenv(OVERRIDE_PROPERTY),
                regionName + "-" + adName);
    }

    private static String coalesce(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public String getVibeEndpoint(String regionName, String adName) {
        // This uses its own template key with the same AD-then-region argument order. The https
        // rewrite is not applied here.
        return getValueFromClientConfig("vibe-service-endpoint-template")
                .map(t -> String.format(t, adName, regionName))
                .orElseThrow(
                        () -> new RuntimeException(
                                String.format("Could not determine endpoint for region: %s ad: %s", regionName, adName)
                        )
                );
    }
}
