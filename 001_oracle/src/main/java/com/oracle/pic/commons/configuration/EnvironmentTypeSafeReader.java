package com.oracle.pic.commons.configuration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.configuration.location.LocationOverride;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigResolveOptions;

import java.beans.ConstructorProperties;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Typesafe implementation of environment configuration, injecting the environment under the {@code env} key.
 */
@Builder
public class EnvironmentTypeSafeReader extends TypeSafeReader<String> {

    private static final String ENV_ROOT_KEY = "env";
    private static final String DEFAULT_LOCATION_OVERRIDE_PROPERTY_NAME = "locationOverride";
    private static final boolean DEFAULT_USE_PHYSICAL_AVAILABILITY_DOMAIN = false;

    /**
     * Realms whose regions are not looked up by internal or public region name.
     */
    private static final Set<Realm> NOT_SUPPORTED_PUBLIC_NAMES = ImmutableSet.of(
        Realm.DEV,
        Realm.INTEG_STABLE,
        Realm.INTEG_NEXT);

    /**
     * Lower case reverse lookup map of AD name (and object name) mapping to a {@link AvailabilityDomain} object.
     */
    private static final Map<String, AvailabilityDomain> REVERSE_AD_LOOKUP = Arrays.asList(AvailabilityDomain.values())
            .stream().map(ad -> {
                // The set drops the duplicate when getName() and name() lower-case to the same
                // key. Without it, Collectors.toMap would throw IllegalStateException for that
                // entry. A key shared by two different ADs still throws, during class
                // initialisation.
                Set<String> keys = new HashSet<>();
                keys.add(ad.getName().toLowerCase());
                keys.add(ad.name().toLowerCase());
                return keys.stream().map(key -> Pair.of(key, ad)).collect(Collectors.toList());
            })
            .flatMap(Collection::stream)
            .collect(Collectors.toMap(Pair::getLeft, Pair::getRight));

    /**
     * Lower case reverse lookup map of region name (and object name) mapping to a {@link Region} object.
     */
    private static final Map<String, Region> REVERSE_REGION_LOOKUP = Arrays.asList(Region.values()).stream().map(region -> {
                Set<String> keys = new HashSet<>();
                keys.add(region.getName().toLowerCase());
                keys.add(region.name().toLowerCase());
                // Regions in these realms are found only by getName() or enum name.
                if (!NOT_SUPPORTED_PUBLIC_NAMES.contains(region.getRealm())) {
                    keys.add(region.getInternalName().toLowerCase());
                    keys.add(region.getPublicRegionName().toLowerCase());
                }
                return keys.stream().map(key -> Pair.of(key, region)).collect(Collectors.toList());
            })
            .flatMap(Collection::stream)
            .collect(Collectors.toMap(Pair::getLeft, Pair::getRight));

    /**
     * ObjectMapper used to serialize the environment to JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

    /**
     * Parse options that do not allow a missing source.
     */
    private static final ConfigParseOptions NO_UNRESOLVED = ConfigParseOptions.defaults().setAllowMissing(false);

    /**
     * Parent TypeSafeConfig parser/implementation.
     */
    @NonNull
    private final TypeSafeReader<String> parentReader;

    /**
     * The property name to use for a user provided {@link LocationOverride} object that defines an alternate
     * region, availability domain and fault domain.
     */
    @Builder.Default
    private String locationOverrideProperty = DEFAULT_LOCATION_OVERRIDE_PROPERTY_NAME;

    /**
     * Optional location override; takes precedence over the property.
     */
    @Nullable
    private final LocationOverride locationOverride;

    /**
     * Passed on to the {@link EnvironmentConfig}.
     */
    private final boolean usePhysicalAvailabilityDomain;

    /**
     * Cached environment information.
     */
    private EnvironmentConfig environmentConfig = null;

    public EnvironmentTypeSafeReader(@NonNull TypeSafeReader<String> parentReader) {
        this(parentReader, DEFAULT_LOCATION_OVERRIDE_PROPERTY_NAME, DEFAULT_USE_PHYSICAL_AVAILABILITY_DOMAIN);
    }

    public EnvironmentTypeSafeReader(@NonNull TypeSafeReader<String> parentReader, boolean usePhysicalAvailabilityDomain) {
        this(parentReader, DEFAULT_LOCATION_OVERRIDE_PROPERTY_NAME, usePhysicalAvailabilityDomain);
    }

    /**
     * Constructor to set a custom location property name.
     *
     * @param parentReader Parent implementation in the class hierarchy.
     * @param locationOverrideProperty The optional property key name for the location override object (see {@link #locationOverrideProperty}).
     */
    public EnvironmentTypeSafeReader(@NonNull TypeSafeReader<String> parentReader, @NonNull String locationOverrideProperty) {
        this(parentReader, locationOverrideProperty, DEFAULT_USE_PHYSICAL_AVAILABILITY_DOMAIN);
    }

    /**
     * Constructor to set a custom location property name.
     *
     * @param parentReader Parent implementation in the class hierarchy.
     * @param locationOverrideProperty The optional property key name for the location override object (see {@link #locationOverrideProperty}).
     * @param usePhysicalAvailabilityDomain passed on to the {@link EnvironmentConfig}
     */
    public EnvironmentTypeSafeReader(@NonNull TypeSafeReader<String> parentReader, @NonNull String locationOverrideProperty, boolean usePhysicalAvailabilityDomain) {
        this.parentReader = parentReader;
        this.locationOverrideProperty = locationOverrideProperty;
        // No override object can be given here, so only the config property can supply one.
        this.locationOverride = null;
        this.usePhysicalAvailabilityDomain = usePhysicalAvailabilityDomain;
    }

    /**
     * The Lombok builder calls this constructor with the fields in declaration order, so the
     * parameter order must match the fields. A preset environmentConfig skips all location
     * resolution.
     */
    @ConstructorProperties({"parentReader", "locationOverrideProperty", "locationOverride",
            "usePhysicalAvailabilityDomain", "environmentConfig"})
    public EnvironmentTypeSafeReader(@NonNull TypeSafeReader<String> parentReader, String locationOverrideProperty,
            @Nullable LocationOverride locationOverride, boolean usePhysicalAvailabilityDomain,
            EnvironmentConfig environmentConfig) {
        this.parentReader = parentReader;
        this.locationOverrideProperty = locationOverrideProperty;
        this.locationOverride = locationOverride;
        this.usePhysicalAvailabilityDomain = usePhysicalAvailabilityDomain;
        this.environmentConfig = environmentConfig;
    }

    @Override
    protected Config getConfig(String source) {
        return parentReader.getConfig(source);
    }

    @Override
    public Config getResolvedConfig(String source) {
        // Allowing unresolved substitutions keeps references to env values intact until the env
        // subtree is injected below.
        Config config = getConfig(source).resolve(ConfigResolveOptions.defaults().setAllowUnresolved(true));

        Config envResolver = getEnvironmentResolver(config);
        // Drops ConfigFactory's cached system properties so the load below layers the current
        // ones.
        ConfigFactory.invalidateCaches();

        // Inject the environment-sensitive resolver properties for the environment key on top of the existing configuration,
        // then load with overrides and fully resolve the configuration under the parent's root key.
        Config rooted = ConfigFactory.empty().withValue(ENV_ROOT_KEY, envResolver.getObject(ENV_ROOT_KEY)).withValue(this.parentReader.getRootKey(), config.root());
        // load puts system property overrides above the rooted tree, so they win over both env and
        // config values.
        Config rootedWithOverrides = ConfigFactory.load(rooted, ALLOW_UNRESOLVED);
        // Only the subtree under the parent's root key is returned; the env key itself does not
        // appear in the result.
        Config unrootedFullyResolved = rootedWithOverrides.getConfig(this.parentReader.getRootKey()).resolve(NO_ENV_VARS);
        return unrootedFullyResolved;
    }

    /**
     * Get the environment serialized as JSON under the {@code env} key.
     *
     * @param config Parsed configuration that is being augmented
     *
     * @return A string containing the JSON data loaded from the environment
     */
    private String getResources(Config config) {
        try {
            // JSON is valid HOCON, so "env: {...}" parses as an object under the env key.
            return String.format("%s: %s%n", ENV_ROOT_KEY, MAPPER.writeValueAsString(getEnvironment(config)));
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException("Failed resolving environment information to inject into config", ex);
        }
    }

    /**
     * Get the HOCON environment configuration resolver.
     *
     * @param config Parsed configuration that is being augmented
     *
     * @return A config holding the environment under the {@code env} key
     */
    private Config getEnvironmentResolver(Config config) {
        String resources = getResources(config);
        // Missing sources are not allowed, so a parse failure throws instead of yielding an empty
        // config.
        return ConfigFactory.parseReader(new BufferedReader(new StringReader(resources)), NO_UNRESOLVED);
    }

    /**
     * Synchronized, cached access to the {@link EnvironmentConfig} that can be converted into a JSON string.
     *
     * @return The {@link EnvironmentConfig} for the location override, if any, or for the environment files.
     */
    protected synchronized EnvironmentConfig getEnvironment(Config config) {
        // After the first call the result is cached for good. Later config arguments, including a
        // changed override property, are ignored.
        if (environmentConfig != null) {
            return environmentConfig;
        }

        ConfigObject locationOverrideConf = null;
        try {
            // getObject throws Missing when the path is absent, which just means no override. A
            // present value that is not an object throws WrongType, which is not caught.
            locationOverrideConf = config.getObject(locationOverrideProperty);
        } catch (ConfigException.Missing ex) {
            locationOverrideConf = null;
        }
        LocationOverride locationOverride = this.locationOverride;

        // If the property is present and no location override object was given, build the location override from the property.
        // A user provided LocationOverride object takes precedence over the property object.
        if (locationOverrideConf != null && locationOverride == null) {
            Map<String, Object> locationOverrideMap = locationOverrideConf.unwrapped();

            // Use the cached reverse lookup maps to find the AD and Region enums by name.
            AvailabilityDomain ad = REVERSE_AD_LOOKUP.get(locationOverrideMap.getOrDefault("availabilityDomain", "").toString().toLowerCase());
            Region region = REVERSE_REGION_LOOKUP.get(locationOverrideMap.getOrDefault("region", "").toString().toLowerCase());
            // Fault domain will be null if no value is found
            Integer faultDomain = (Integer) locationOverrideMap.get("faultDomain");

            locationOverride = LocationOverride.builder().region(region).availabilityDomain(ad).faultDomain(faultDomain).build();
        }

        // A null override here makes EnvironmentConfig read the environment files.
        this.environmentConfig = new EnvironmentConfig(locationOverride, usePhysicalAvailabilityDomain);

        return this.environmentConfig;
    }

}
