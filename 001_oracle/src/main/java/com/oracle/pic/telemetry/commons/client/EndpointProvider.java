package com.oracle.pic.telemetry.commons.client;

import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.HostUtils;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;

import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Resolves service endpoints from a classpath config, either by region and availability domain or
 * by host and port.
 */
public class EndpointProvider {

    /**
     * Name of the system property or environment variable whose value, if set, is used
     * as the key for looking up an endpoint override in the client configuration.
     */
    public static final String OVERRIDE_PROPERTY = "ENVIRONMENT_OVERRIDE";
    protected Config config;

    public EndpointProvider(String configPath) {
        // The resource is resolved relative to this class's package unless the path starts with
        // "/", and is parsed once here.
        config = ConfigFactory.parseResources(getClass(), configPath);
    }

    /**
     * Get a client configuration property under "service-endpoints." as a string.
     *
     * @param key the property to fetch from the client configuration
     * @return The value for the property in the client configuration.
     * @throws ConfigException if the property does not exist.
     */
    private Optional<String> getValueFromClientConfig(String key) {
        return Optional.ofNullable(config.getString("service-endpoints." + key));
    }

    /**
     * Get the service endpoint template from the client configuration.
     *
     * @return The service endpoint template.
     * @throws ConfigException if the template is not configured.
     */
    private Optional<String> getServiceEndpointTemplateFromClientConfig() {
        return getValueFromClientConfig("service-endpoint-template");
    }

    private Optional<String> getHostEndpointHostTemplateFromClientConfig() {
        return getValueFromClientConfig("host-endpoint-template");
    }

    public String getEndpoint() {

        final String adName;
        final String regionName;

        try {
            // An empty Optional from HostUtils makes get() throw, and that is turned into the
            // RuntimeException below.
            adName = HostUtils.getAdName().get();
            regionName = HostUtils.getRegionName().get();
        } catch (NoSuchElementException e) {
            throw new RuntimeException("Could not look up ad and/or region from local files.");
        }

        return getEndpoint(regionName, adName);

    }


    public String getEndpoint(String regionName, String adName) {

        try {
            // With no override property set, region "r1" and AD "ad1" give key "r1-ad1", read from
            // "service-endpoints.r1-ad1". Dots in a key are treated as path separators.
            Optional<String> override = getValueFromClientConfig(getClientOverrideKey(regionName, adName));
            if (override.isPresent()) {
                return override.get();
            }
        } catch (ConfigException e) {
            //swallow
        }

        // The template gets the AD first and the region second: "%s/%s" with AD "ad1" and region
        // "r1" gives "ad1/r1".
        return getServiceEndpointTemplateFromClientConfig().map(t -> String.format(t, adName, regionName))
                .orElseThrow(() -> new RuntimeException(
                        String.format("Could not determine endpoint for region: %s ad: %s", regionName, adName)));
    }

    /**
     * Creates a Service Endpoint using the host/port format.
     *
     * @param hostname the DNS hostname
     * @param port the TCP port
     * @return The endpoint built from the host endpoint template.
     */
    public String getEndpoint(String hostname, int port) {
        // Hostname is the first format argument and port the second. Port is boxed, so the
        // template may use %s or %d for it.
        return getHostEndpointHostTemplateFromClientConfig()
                .map(t -> String.format(t, hostname, port))
                .orElseThrow(() -> new RuntimeException(String.format("Could not determine endpoint for hostname: %s port: %d", hostname, port)));
    }

    /**
     * Returns the endpoint to use for a given availability domain name.
     * <p>
     * All new code should use the specific getEndpoint(String,String)
     * method.
     *
     * @param key an availability domain name.
     * @return The endpoint to use to connect to the provided key, or a RuntimeException
     */
    @Deprecated
    public String getEndpoint(String key) {
        AvailabilityDomain ad = AvailabilityDomain.fromName(key);
        // Splits the AD name into a region internal name and an AD number name, then uses the same
        // lookup as getEndpoint(String, String).
        return getEndpoint(ad.getRegion().getInternalName(), ad.getAdNumberName());
    }

    private static String getClientOverrideKey(String regionName, String adName) {
        // A system property wins over an environment variable. When either is set, every region
        // and AD uses that same override key.
        return coalesce(System.getProperty(OVERRIDE_PROPERTY),
                System.getenv(OVERRIDE_PROPERTY),
                regionName + "-" + adName);
    }

    /**
     * Return the first non-null string from the given array.
     * @param strings the candidate strings, in order of preference
     * @return The first string or null if all are null.
     */
    private static String coalesce(String... strings) {
        // Called here with a non-null last argument, so the result is never null.
        for (String string: strings) {
            if (string != null) {
                return string;
            }
        }
        return null;
    }
}
