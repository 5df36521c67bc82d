/*
 * Defines a closed, enum-like set of service regions as public static constants. Each constant
 * carries its names, codes, realm, location data and a small per-service metadata map, and the
 * class keeps several static lookup tables over them. The static initializer runs only after every
 * constant is built; it passes each one to register(), which rejects any repeat of an enum name,
 * lowercase short name, public region name, airport code or id-code prefix before adding the
 * region to the ordered REGION_BY_ENUM_NAME table. The finders, values(), valueOf() and the
 * filters read those tables, so they see only regions registered so far, and clear() empties them
 * all. Equality, hashing, ordering and the Jackson serializer and deserializer all work on the
 * enum name alone.
 */
package com.oracle.pic.commons.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each Region points to a separate endpoint where a separate instance of the service runs.
 *
 * This class and the data it contains is public. Anyone can query it.
 *
 * This class is designed for users to add service-specific logic to.
 *
 */
@JsonSerialize(using = Region.Serializer.class)
@JsonDeserialize(using = Region.Deserializer.class)
public final class Region implements Comparable<Region> {

    /**
     * Insertion-ordered registry keyed by enum name. The LinkedHashMap order is the order values()
     * returns and the position ordinal() counts, and the synchronized wrapper guards each single
     * call. This table and the ones below are declared above the static block, and static
     * initializers run in textual order, so every table exists before registration starts. The
     * constants themselves never touch the tables when they are constructed.
     */
    private static final Map<String, Region> REGION_BY_ENUM_NAME = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * A map containing all {@link Region regions} AD names mapped to that {@link Region region}.
     */
    private static final Map<String, Region> NAME_TO_REGION = new ConcurrentHashMap<>();
    /**
     * A map containing all public {@link Region regions} name mapped to that {@link Region region}.
     */
    private static final Map<String, Region> PUBLIC_REGION_NAME_TO_REGION = new ConcurrentHashMap<>();
    /**
     * A map containing all {@link Region regions} airport codes mapped to that {@link Region region}.
     */
    private static final Map<String, Region> AIRPORT_CODE_TO_REGION = new ConcurrentHashMap<>();
    /**
     * The AD id code prefixes of all registered regions.
     */
    private static final Set<String> AD_ID_CODE_PREFIX_SET = new HashSet<>();

    /**
     * Regions for use by developers in our test environments and in local development.
     *
     * Environments: DEV
     */
    public static final Region DEV = new Region("DEV", Realm.DEV, "dev", "DEV", "Dev", GeoRegion.DEV, "dev", Optional.empty(), Optional.of("local"), Optional.empty(),
                                                "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("", "",  false, false, ""));
    /**
     * DEV2 and DEV3 reuse DEV's realm and the internal name "local", so
     * optionalFromInternalName("local") can match any of the three. Their short names, public
     * names, airport codes and id-code prefixes ("dev", "d2", "d3") all differ, as register()
     * requires.
     */
    public static final Region DEV2 = new Region("DEV2", Realm.DEV, "dev2", "DEV2", "Dev2", GeoRegion.DEV, "d2", Optional.empty(), Optional.of("local"), Optional.empty(),
                                                 "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("", "",  false, false, ""));
    /**
     * No short-name override is given, so getName() returns the lowercased public name "dev3",
     * while getInternalName() returns "local" as for DEV and DEV2.
     */
    public static final Region DEV3 = new Region("DEV3", Realm.DEV, "dev3", "DEV3", "Dev3", GeoRegion.DEV, "d3", Optional.empty(), Optional.of("local"), Optional.empty(),
                                                 "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("", "",  false, false, ""));

    /**
     * Regions for use by developers in our test environments, using the respective integration clusters instead of separate datacenters.
     *
     * Environments: INTEG, integ-next
     */
    public static final Region INTEG_NEXT = new Region("INTEG_NEXT", Realm.INTEG_NEXT, "integ-next", "INTEG-NEXT", "Integ-next",
                                                       GeoRegion.INTEG, "in", Optional.empty(), Optional.of("r0"), Optional.empty(),
                                                       "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("", "",  false, false, ""));

    /**
     * Regions for use by developers in our test environments, using the respective integration clusters instead of separate datacenters.
     *
     * Environments: INTEG, integ-stable
     */
    public static final Region INTEG_STABLE = new Region("INTEG_STABLE", Realm.INTEG_STABLE, "integ-stable", "INTEG-STABLE", "Integ-stable",
                                                         GeoRegion.INTEG, "is", Optional.empty(), Optional.of("r0"), Optional.empty(),
                                                         "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("", "",  false, false, ""));

    /**
     * Regions for US Dev West in Seattle.
     *
     * Environments: US Dev West
     */
    public static final Region SEA = new Region("SEA", Realm.REGION1, "us-seattle-1", "SEA", "US Dev West (Seattle)",
                                                GeoRegion.NORTH_AMERICA, "se", Optional.of("sea"), Optional.of("r1"), Optional.empty(),
                                                "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("172.16.0.0/18", "us-seattle-1", false, false, ""));

    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-saturn-1
     */
    public static final Region SOL_SATURN_1 = new Region("SOL_SATURN_1", Realm.RB1, "sol-saturn-1", "XXS", "Solar Saturn (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xs",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));

    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-titan-1
     */
    public static final Region SOL_TITAN_1 = new Region("SOL_TITAN_1", Realm.RB1, "sol-titan-1", "XXT", "Solar Titan (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xt",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-mimas
     */
    public static final Region SOL_MIMAS_1 = new Region("SOL_MIMAS_1", Realm.RB1, "sol-mimas-1", "XXM", "Solar Mimas (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xm",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-hyperion-1
     */
    public static final Region SOL_HYPERION_1 = new Region("SOL_HYPERION_1", Realm.RB1, "sol-hyperion-1", "XXH", "Solar Hyperion (Test)",
                                                           GeoRegion.NORTH_AMERICA, "xh",
                                                           "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-phoebe-1
     */
    public static final Region SOL_PHOEBE_1 = new Region("SOL_PHOEBE_1", Realm.RB1, "sol-phoebe-1", "XXP", "Solar Phoebe (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xp",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-janus
     */
    public static final Region SOL_JANUS_1 = new Region("SOL_JANUS_1", Realm.RB1, "sol-janus-1", "XXA", "Solar Janus (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xa",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB1.
     *
     * Environments: sol-fenrir-1
     */
    public static final Region SOL_FENRIR_1 = new Region("SOL_FENRIR_1", Realm.RB1, "sol-fenrir-1", "XXF", "Solar Fenrir (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xf",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB2.
     *
     * Environments: sol-jupiter-1
     */
    public static final Region SOL_JUPITER_1 = new Region("SOL_JUPITER_1", Realm.RB2, "sol-jupiter-1", "XXJ", "Solar Jupiter (Test)",
                                                          GeoRegion.NORTH_AMERICA, "xj",
                                                          "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB3.
     *
     * Environments: sol-mercury-1
     */
    public static final Region SOL_MERCURY_1 = new Region("SOL_MERCURY_1", Realm.RB3, "sol-mercury-1", "XXE", "Solar Mercury (Test)",
                                                          GeoRegion.NORTH_AMERICA, "xe",
                                                          "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB4.
     *
     * Environments: sol-venus-1
     */
    public static final Region SOL_VENUS_1 = new Region("SOL_VENUS_1", Realm.RB4, "sol-venus-1", "XXV", "Solar Venus (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xv",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB5.
     *
     * Environments: sol-mars-1
     */
    public static final Region SOL_MARS_1 = new Region("SOL_MARS_1", Realm.RB5, "sol-mars-1", "XXR", "Solar Mars (Test)",
                                                       GeoRegion.NORTH_AMERICA, "xr",
                                                       "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB5.
     *
     * Environments: sol-deimos-1
     */
    public static final Region SOL_DEIMOS_1 = new Region("SOL_DEIMOS_1", Realm.RB5, "sol-deimos-1", "XXD", "Solar Deimos (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xd",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB6.
     *
     * Environments: sol-uranus-1
     */
    public static final Region SOL_URANUS_1 = new Region("SOL_URANUS_1", Realm.RB6, "sol-uranus-1", "XXU", "Solar Uranus (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xu",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB6.
     *
     * Environments: sol-ariel-1
     */
    public static final Region SOL_ARIEL_1 = new Region("SOL_ARIEL_1", Realm.RB6, "sol-ariel-1", "XXL", "Solar Ariel (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xl",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB7.
     *
     * Environments: sol-neptune-1
     */
    public static final Region SOL_NEPTUNE_1 = new Region("SOL_NEPTUNE_1", Realm.RB7, "sol-neptune-1", "XXN", "Solar Neptune (Test)",
                                                          GeoRegion.NORTH_AMERICA, "xn",
                                                          "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB7.
     *
     * Environments: sol-triton
     */
    public static final Region SOL_TRITON_1 = new Region("SOL_TRITON_1", Realm.RB7, "sol-triton-1", "XXI", "Solar Triton (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xi",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB8.
     *
     * Environments: sol-pluto
     */
    public static final Region SOL_PLUTO_1 = new Region("SOL_PLUTO_1", Realm.RB8, "sol-pluto-1", "XXO", "Solar Pluto (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xo",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB8.
     *
     * Environments: sol-hydra
     */
    public static final Region SOL_HYDRA_1 = new Region("SOL_HYDRA_1", Realm.RB8, "sol-hydra-1", "XXY", "Solar Hydra (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xy",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB9.
     *
     * Environments: sol-ceres-1
     */
    public static final Region SOL_CERES_1 = new Region("SOL_CERES_1", Realm.RB9, "sol-ceres-1", "XXC", "Solar Ceres (Test)",
                                                        GeoRegion.NORTH_AMERICA, "xc",
                                                        "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB9.
     *
     * Environments: sol-pallas
     */
    public static final Region SOL_PALLAS_1 = new Region("SOL_PALLAS_1", Realm.RB9, "sol-pallas-1", "XXB", "Solar Pallas (Test)",
                                                         GeoRegion.NORTH_AMERICA, "xb",
                                                         "United States", "America/Los_Angeles", buildServiceMetadata("", "",  false, false, ""));
    /**
     * Regions for Solar RB13.
     *
     * Environments: sol-puck-1
     */
    public static final Region SOL_PUCK_1 = new Region("SOL_PUCK_1", Realm.RB13, "sol-puck-1", "XWF", "Solar Puck (Test)",
                                                       GeoRegion.NORTH_AMERICA, "yf",
                                                       Optional.empty(), "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("172.23.192.0/18", "", false, false, ""));

    /**
     * Regions for Solar RB14.
     *
     * Environments: sol-cordelia
     */
    public static final Region SOL_CORDELIA_1 = new Region("SOL_CORDELIA_1", Realm.RB14, "sol-cordelia-1", "XWC", "Solar Cordelia (Test)",
                                                           GeoRegion.NORTH_AMERICA, "yc",
                                                           Optional.empty(), "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("172.23.192.0/18", "", false, false, ""));

    /**
     * Regions for Solar RB15.
     *
     * Environments: sol-umbriel
     */
    public static final Region SOL_UMBRIEL_1 = new Region("SOL_UMBRIEL_1", Realm.RB15, "sol-umbriel-1", "XWU", "Solar Umbriel (Test)",
                                                          GeoRegion.NORTH_AMERICA, "yk",
                                                          Optional.empty(), "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("172.23.192.0/18", "", false, false, ""));

    /**
     * Regions for Solar RB16.
     *
     * Environments: sol-caliban
     */
    public static final Region SOL_CALIBAN_1 = new Region("SOL_CALIBAN_1", Realm.RB16, "sol-caliban-1", "XWT", "Solar Caliban (Test)",
                                                          GeoRegion.NORTH_AMERICA, "yo",
                                                          Optional.empty(), "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("172.23.192.0/18", "", false, false, ""));

    /**
     * Regions for Solar RB17.
     *
     * Environments: sol-oberon-1
     */
    public static final Region SOL_OBERON_1 = new Region("SOL_OBERON_1", Realm.RB17, "sol-oberon-1", "XWO", "Solar Oberon (Test)",
                                                         GeoRegion.NORTH_AMERICA, "zo",
                                                         Optional.empty(), "United States", "America/Los_Angeles", Optional.empty(), buildServiceMetadata("172.23.192.0/18", "", false, false, ""));

    /**
     * Regions for US Dev West in Renton.
     *
     * Environments: US Dev West
     */
    public static final Region US_RENTON_1 = new Region("US_RENTON_1", Realm.OC0, "us-renton-1", "RNT", "US Dev West (Renton)",
                                                        GeoRegion.NORTH_AMERICA, "rt", "United States", "America/Los_Angeles", buildServiceMetadata("", "", false, false, ""));

    /**
     * Regions for US Dev West in Scottsdale.
     *
     * Environments: US Dev West
     */
    public static final Region US_SCOTTSDALE_1 = new Region("US_SCOTTSDALE_1", Realm.OC0, "us-scottsdale-1", "SCF", "US Dev West (Scottsdale)",
                                                            GeoRegion.NORTH_AMERICA, "sd", "United States", "America/Phoenix", buildServiceMetadata("172.16.0.0/18", "", false, false, ""));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / PHX
     */
    public static final Region PHX = new Region("PHX", Realm.OC1, "us-phoenix-1", "PHX", "US West (Phoenix)",
                                                GeoRegion.NORTH_AMERICA, "px", Optional.of("phx"), Optional.of("r2"), Optional.of(LegacyDataCenterRegion.NA), "United States", "America/Phoenix", Optional.empty(),
                                                buildServiceMetadata("172.16.64.0/18", "us-ashburn-1,us-sanjose-1", false, false, "mx-queretaro-1,mx-monterrey-1,sa-saopaulo-1,us-ashburn-1,us-chicago-1,us-sanjose-1"));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / IAD
     */
    public static final Region IAD = new Region("IAD", Realm.OC1, "us-ashburn-1", "IAD", "US East (Ashburn)",
                                                GeoRegion.NORTH_AMERICA, "ia", Optional.of("iad"), Optional.empty(), Optional.of(LegacyDataCenterRegion.NA), "United States", "America/New_York", Optional.empty(),
                                                buildServiceMetadata("172.16.0.0/18", "us-phoenix-1,eu-amsterdam-1,uk-london-1,sa-saopaulo-1", true, false, "eu-amsterdam-1,eu-paris-1,sa-saopaulo-1,sa-vinhedo-1,mx-queretaro-1,mx-monterrey-1,uk-london-1,us-chicago-1,us-phoenix-1,us-sanjose-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / FRA
     */
    public static final Region EU_FRANKFURT_1 = new Region("EU_FRANKFURT_1", Realm.OC1, "eu-frankfurt-1", "FRA", "Germany Central (Frankfurt)",
                                                           GeoRegion.EMEA, "fr", Optional.of(LegacyDataCenterRegion.EMEA), "Germany", "Europe/Berlin", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                           buildServiceMetadata("172.18.0.0/18", "eu-amsterdam-1,uk-london-1,eu-zurich-1,il-jerusalem-1,eu-milan-1", false, false, "ap-tokyo-1,eu-amsterdam-1,eu-marseille-1,eu-milan-1,eu-paris-1,eu-stockholm-1,eu-zurich-1,il-jerusalem-1,uk-cardiff-1,uk-london-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / LHR
     */
    public static final Region UK_LONDON_1 = new Region("UK_LONDON_1", Realm.OC1, "uk-london-1", "LHR", "UK South (London)",
                                                        GeoRegion.EMEA, "ld", Optional.of(LegacyDataCenterRegion.EMEA), "United Kingdom", "Europe/London", Optional.of(ImmutableList.of("Cyber Essentials Plus(UK)")),
                                                        buildServiceMetadata("172.18.64.0/18", "uk-cardiff-1,eu-amsterdam-1,eu-frankfurt-1,us-ashburn-1,eu-zurich-1,il-jerusalem-1", false, true, "af-johannesburg-1,ap-mumbai-1,eu-amsterdam-1,eu-frankfurt-1,eu-paris-1,eu-zurich-1,il-jerusalem-1,uk-cardiff-1,us-ashburn-1"));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / YYZ
     */
    public static final Region CA_TORONTO_1 = new Region("CA_TORONTO_1", Realm.OC1, "ca-toronto-1", "YYZ", "Canada Southeast (Toronto)",
                                                         GeoRegion.NORTH_AMERICA, "to", Optional.of(LegacyDataCenterRegion.NA), "Canada", "America/Toronto", Optional.empty(),
                                                         buildServiceMetadata("172.16.128.0/18", "ca-montreal-1", false, false, "ca-montreal-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / NRT
     */
    public static final Region AP_TOKYO_1 = new Region("AP_TOKYO_1", Realm.OC1, "ap-tokyo-1", "NRT", "Japan East (Tokyo)",
                                                       GeoRegion.APAC, "nt", Optional.of(LegacyDataCenterRegion.APAC), "Japan", "Asia/Tokyo", Optional.of(ImmutableList.of("ISMAP(JAPAN)")),
                                                       buildServiceMetadata("172.20.0.0/18", "ap-osaka-1,ap-seoul-1", false, false, "ap-chuncheon-1,ap-osaka-1,ap-seoul-1,ap-singapore-1,ap-sydney-1,eu-frankfurt-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / ICN
     */
    public static final Region AP_SEOUL_1 = new Region("AP_SEOUL_1", Realm.OC1, "ap-seoul-1", "ICN", "South Korea Central (Seoul)",
                                                       GeoRegion.APAC, "ic", Optional.of(LegacyDataCenterRegion.APAC), "Korea, Republic of", "Asia/Seoul", Optional.of(ImmutableList.of("ISMS(Korea)", "FSI(Korea)")),
                                                       buildServiceMetadata("172.20.64.0/18", "ap-chuncheon-1,ap-tokyo-1", false, false, "ap-chuncheon-1,ap-tokyo-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / BOM
     */
    public static final Region AP_MUMBAI_1 = new Region("AP_MUMBAI_1", Realm.OC1, "ap-mumbai-1", "BOM", "India West (Mumbai)",
                                                        GeoRegion.APAC, "bo", Optional.of(LegacyDataCenterRegion.APAC), "India", "Asia/Kolkata", Optional.of(ImmutableList.of("MeitY(India)")),
                                                        buildServiceMetadata("172.20.128.0/18", "ap-hyderabad-1", false, false, "ap-hyderabad-1,uk-london-1"));

    /**
     * Regions for SOUTH AMERICA.
     *
     * Environments: oc1a / GRU
     */
    public static final Region SA_SAOPAULO_1 = new Region("SA_SAOPAULO_1", Realm.OC1, "sa-saopaulo-1", "GRU", "Brazil East (Sao Paulo)",
                                                          GeoRegion.LAD, "gr", Optional.of(LegacyDataCenterRegion.LAD), "Brazil", "America/Sao_Paulo", Optional.empty(),
                                                          buildServiceMetadata("172.21.128.0/18", "us-ashburn-1,sa-santiago-1,sa-vinhedo-1", false, false, "sa-santiago-1,sa-vinhedo-1,us-ashburn-1,us-phoenix-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / ZRH
     */
    public static final Region EU_ZURICH_1 = new Region("EU_ZURICH_1", Realm.OC1, "eu-zurich-1", "ZRH", "Switzerland North (Zurich)",
                                                         GeoRegion.EMEA, "zr", Optional.of(LegacyDataCenterRegion.EMEA), "Switzerland", "Europe/Zurich", Optional.empty(),
                                                         buildServiceMetadata("172.18.128.0/18", "eu-frankfurt-1,uk-london-1", false, false, "eu-frankfurt-1,eu-milan-1,uk-london-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / SYD
     */
    public static final Region AP_SYDNEY_1 = new Region("AP_SYDNEY_1", Realm.OC1, "ap-sydney-1", "SYD", "Australia East (Sydney)",
                                                        GeoRegion.APAC, "sy", Optional.of(LegacyDataCenterRegion.APAC), "Australia", "Australia/Sydney", Optional.of(ImmutableList.of("IRAP(Australia)")),
                                                        buildServiceMetadata("172.20.192.0/18", "ap-melbourne-1,ap-canberra-1", false, false, "ap-melbourne-1,ap-tokyo-1,us-sanjose-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / AMS
     */
    public static final Region EU_AMSTERDAM_1 = new Region("EU_AMSTERDAM_1", Realm.OC1, "eu-amsterdam-1", "AMS", "Netherlands Northwest (Amsterdam)",
                                                           GeoRegion.EMEA, "am", Optional.of(LegacyDataCenterRegion.EMEA), "Netherlands", "Europe/Amsterdam", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                           buildServiceMetadata("172.18.192.0/18", "eu-frankfurt-1,uk-london-1,us-ashburn-1", false, false, "eu-frankfurt-1,eu-paris-1,eu-stockholm-1,uk-london-1,us-ashburn-1"));

    /**
     * Regions for Middle East.
     *
     * Environments: oc1a / JED
     */
    public static final Region ME_JEDDAH_1 = new Region("ME_JEDDAH_1", Realm.OC1, "me-jeddah-1", "JED", "Saudi Arabia West (Jeddah)",
                                                        GeoRegion.EMEA, "je", Optional.of(LegacyDataCenterRegion.ME), "Saudi Arabia", "Asia/Riyadh", Optional.empty(),
                                                        buildServiceMetadata("172.21.64.0/18", "me-dubai-1", false, false, "me-dubai-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / KIX
     */
    public static final Region AP_OSAKA_1 = new Region("AP_OSAKA_1", Realm.OC1, "ap-osaka-1", "KIX", "Japan Central (Osaka)",
                                                       GeoRegion.APAC, "ki", Optional.of(LegacyDataCenterRegion.APAC), "Japan", "Asia/Tokyo", Optional.of(ImmutableList.of("ISMAP(JAPAN)")),
                                                       buildServiceMetadata("172.21.0.0/18", "ap-tokyo-1", false, false, "ap-chuncheon-1,ap-tokyo-1,us-sanjose-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / MEL
     */
    public static final Region AP_MELBOURNE_1 = new Region("AP_MELBOURNE_1", Realm.OC1, "ap-melbourne-1", "MEL", "Australia Southeast (Melbourne)",
                                                           GeoRegion.APAC, "me", Optional.of(LegacyDataCenterRegion.APAC), "Australia", "Australia/Melbourne", Optional.of(ImmutableList.of("IRAP(Australia)")),
                                                           buildServiceMetadata("172.21.192.0/18", "ap-sydney-1,ap-canberra-1", false, false, "ap-singapore-1,ap-sydney-1"));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / YUL
     */
    public static final Region CA_MONTREAL_1 = new Region("CA_MONTREAL_1", Realm.OC1, "ca-montreal-1", "YUL", "Canada Southeast (Montreal)",
                                                          GeoRegion.NORTH_AMERICA, "yu", Optional.of(LegacyDataCenterRegion.NA), "Canada", "America/Toronto", Optional.empty(),
                                                          buildServiceMetadata("172.16.192.0/18", "ca-toronto-1", false, false, "ca-toronto-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / HYD
     */
    public static final Region AP_HYDERABAD_1 = new Region("AP_HYDERABAD_1", Realm.OC1, "ap-hyderabad-1", "HYD", "India South (Hyderabad)",
                                                           GeoRegion.APAC, "hy", Optional.of(LegacyDataCenterRegion.APAC), "India", "Asia/Kolkata", Optional.of(ImmutableList.of("MeitY(India)")),
                                                           buildServiceMetadata("172.22.0.0/18", "ap-mumbai-1", false, false, "ap-mumbai-1,ap-singapore-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / YNY
     */
    public static final Region AP_CHUNCHEON_1 = new Region("AP_CHUNCHEON_1", Realm.OC1, "ap-chuncheon-1", "YNY", "South Korea North (Chuncheon)",
                                                            GeoRegion.APAC, "yn", Optional.of(LegacyDataCenterRegion.APAC), "Korea, Republic of", "Asia/Seoul", Optional.of(ImmutableList.of("ISMS(Korea)", "FSI(Korea)")),
                                                            buildServiceMetadata("172.22.64.0/18", "ap-seoul-1", false, false, "ap-osaka-1,ap-seoul-1,ap-tokyo-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / CWL
     */
    public static final Region UK_CARDIFF_1 = new Region("UK_CARDIFF_1", Realm.OC1, "uk-cardiff-1", "CWL", "UK West (Cardiff)",
                                                         GeoRegion.EMEA, "cw", Optional.of(LegacyDataCenterRegion.EMEA), "United Kingdom", "Europe/London", Optional.of(ImmutableList.of("Cyber Essentials Plus(UK)")),
                                                         buildServiceMetadata("172.24.128.0/18", "uk-london-1", false, false, "eu-frankfurt-1,uk-london-1"));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / SJC
     */
    public static final Region US_SANJOSE_1 = new Region("US_SANJOSE_1", Realm.OC1, "us-sanjose-1", "SJC", "US West (San Jose)",
                                                         GeoRegion.NORTH_AMERICA, "sj", Optional.of(LegacyDataCenterRegion.NA), "United States", "America/Los_Angeles", Optional.empty(),
                                                         buildServiceMetadata("172.22.192.0/18", "us-phoenix-1", false, false, "ap-osaka-1,ap-sydney-1,us-ashburn-1,us-phoenix-1"));

    /**
     * Regions for Middle East.
     *
     * Environments: oc1a / DXB
     */
    public static final Region ME_DUBAI_1 = new Region("ME_DUBAI_1", Realm.OC1, "me-dubai-1", "DXB", "United Arab Emirates East (Dubai)",
                                                       GeoRegion.EMEA, "dx", Optional.of(LegacyDataCenterRegion.ME), "United Arab Emirates", "Asia/Dubai", Optional.of(ImmutableList.of("DESC(UAE)")),
                                                       buildServiceMetadata("172.22.128.0/18", "me-jeddah-1,me-abudhabi-1", false, false, "me-abudhabi-1,me-jeddah-1"));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / SIN
     */
    public static final Region AP_SINGAPORE_1 = new Region("AP_SINGAPORE_1", Realm.OC1, "ap-singapore-1", "SIN", "Singapore (Singapore)",
                                                           GeoRegion.APAC, "si", Optional.of(LegacyDataCenterRegion.APAC), "Singapore", "Asia/Singapore", Optional.empty(),
                                                           buildServiceMetadata("172.27.0.0/18", "ap-hyderabad-1", false, false, "ap-hyderabad-1,ap-melbourne-1,ap-tokyo-1"));

    /**
     * Regions for Middle East.
     *
     * Environments: oc1a / AUH
     */
    public static final Region ME_ABUDHABI_1 = new Region("ME_ABUDHABI_1", Realm.OC1, "me-abudhabi-1", "AUH", "UAE Central (Abu Dhabi)",
                                                          GeoRegion.EMEA, "au", Optional.of(LegacyDataCenterRegion.ME), "United Arab Emirates", "Asia/Dubai", Optional.of(ImmutableList.of("DESC(UAE)")),
                                                          buildServiceMetadata("172.26.128.0/18", "me-dubai-1", false, false, "me-dubai-1"));

    /**
     * Regions for SOUTH AMERICA.
     *
     * Environments: oc1a / SCL
     */
    public static final Region SA_SANTIAGO_1 = new Region("SA_SANTIAGO_1", Realm.OC1, "sa-santiago-1", "SCL", "Chile Central (Santiago)",
                                                          GeoRegion.LAD, "sc", Optional.of(LegacyDataCenterRegion.LAD), "Chile", "America/Santiago", Optional.empty(),
                                                          buildServiceMetadata("172.24.192.0/18", "sa-saopaulo-1", false, false, "sa-saopaulo-1"));

    /**
     * Regions for SOUTH AMERICA.
     *
     * Environments: oc1a / VCP
     */
    public static final Region SA_VINHEDO_1 = new Region("SA_VINHEDO_1", Realm.OC1, "sa-vinhedo-1", "VCP", "Brazil Southeast (Vinhedo)",
                                                         GeoRegion.LAD, "vc", Optional.of(LegacyDataCenterRegion.LAD), "Brazil", "America/Sao_Paulo", Optional.empty(),
                                                         buildServiceMetadata("172.25.192.0/18", "sa-saopaulo-1", false, false, "sa-saopaulo-1,us-ashburn-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / LIN
     */
    public static final Region EU_MILAN_1 = new Region("EU_MILAN_1", Realm.OC1, "eu-milan-1", "LIN", "Italy Northwest (Milan)",
                                                       GeoRegion.EMEA, "li", Optional.of(LegacyDataCenterRegion.EMEA), "Italy", "Europe/Rome", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                       buildServiceMetadata("172.27.64.0/18", "eu-frankfurt-1,eu-marseille-1", false, false, "eu-frankfurt-1,eu-marseille-1,eu-paris-1,eu-zurich-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / ARN
     */
    public static final Region EU_STOCKHOLM_1 = new Region("EU_STOCKHOLM_1", Realm.OC1, "eu-stockholm-1", "ARN", "Sweden Central (Stockholm)",
                                                            GeoRegion.EMEA, "ar", Optional.of(LegacyDataCenterRegion.EMEA), "Sweden", "Europe/Stockholm", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                            buildServiceMetadata("172.27.192.0/18", "eu-frankfurt-1", false, false, "eu-amsterdam-1,eu-frankfurt-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / MRS
     */
    public static final Region EU_MARSEILLE_1 = new Region("EU_MARSEILLE_1", Realm.OC1, "eu-marseille-1", "MRS", "France South (Marseille)",
                                                           GeoRegion.EMEA, "mr", Optional.of(LegacyDataCenterRegion.EMEA), "France", "Europe/Paris", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                           buildServiceMetadata("172.26.192.0/18", "eu-milan-1,eu-paris-1", false, false, "eu-frankfurt-1,eu-madrid-1,eu-milan-1,eu-paris-1"));

    /**
     * Regions for Africa.
     *
     * Environments: oc1a / JNB
     */
    public static final Region AF_JOHANNESBURG_1 = new Region("AF_JOHANNESBURG_1", Realm.OC1, "af-johannesburg-1", "JNB", "South Africa Central (Johannesburg)",
                                                              GeoRegion.EMEA, "jn", Optional.of(LegacyDataCenterRegion.EMEA), "South Africa", "Africa/Johannesburg", Optional.empty(),
                                                              buildServiceMetadata("172.27.128.0/18", "uk-london-1", false, false, "uk-london-1"));

    /**
     * Regions for Middle East.
     *
     * Environments: oc1a / MTZ
     */
    public static final Region IL_JERUSALEM_1 = new Region("IL_JERUSALEM_1", Realm.OC1, "il-jerusalem-1", "MTZ", "Israel 1 (Jerusalem)",
                                                            GeoRegion.EMEA, "mt", Optional.of(LegacyDataCenterRegion.ME), "Israel", "Asia/Jerusalem", Optional.empty(),
                                                            buildServiceMetadata("172.26.64.0/18", "eu-frankfurt-1,uk-london-1", false, false, "eu-frankfurt-1,uk-london-1"));

    /**
     * Regions for Europe.
     *
     * Environments: oc1a / CDG
     */
    public static final Region EU_PARIS_1 = new Region("EU_PARIS_1", Realm.OC1, "eu-paris-1", "CDG", "France Central (Paris)",
                                                           GeoRegion.EMEA, "cd", Optional.of(LegacyDataCenterRegion.EMEA), "France", "Europe/Paris", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                       buildServiceMetadata("172.30.64.0/18", "eu-marseille-1", false, false, "eu-amsterdam-1,eu-frankfurt-1,eu-marseille-1,eu-milan-1,uk-london-1,us-ashburn-1"));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / QRO
     */
    public static final Region MX_QUERETARO_1 = new Region("MX_QUERETARO_1", Realm.OC1, "mx-queretaro-1", "QRO", "Mexico Central (Queretaro)",
            GeoRegion.NORTH_AMERICA, "qr", Optional.of(LegacyDataCenterRegion.LAD), "Mexico", "America/Mexico_City", Optional.empty(), buildServiceMetadata("172.30.192.0/18", "", false, false, "mx-monterrey-1,us-ashburn-1,us-phoenix-1"));
    /**
     * Regions for Europe.
     *
     * Environments: oc1a / MAD
     */
    public static final Region EU_MADRID_1 = new Region("EU_MADRID_1", Realm.OC1, "eu-madrid-1", "MAD", "Spain Central (Madrid)",
                                                       GeoRegion.EMEA, "ma", Optional.of(LegacyDataCenterRegion.EMEA), "Spain", "Europe/Madrid", Optional.of(ImmutableList.of("ENS High(EU)", "TISAX(EU)")),
                                                        buildServiceMetadata("172.30.128.0/18", "", false, false, "eu-marseille-1"));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / ORD
     */
    public static final Region US_CHICAGO_1 = new Region("US_CHICAGO_1", Realm.OC1, "us-chicago-1", "ORD", "US Midwest (Chicago)",
                                                       GeoRegion.NORTH_AMERICA, "or", Optional.of(LegacyDataCenterRegion.NA), "United States", "America/Chicago", Optional.empty(),
                                                       buildServiceMetadata("172.23.128.0/18", "", false, false, "us-ashburn-1,us-phoenix-1"));

    /**
     * Regions for Middle East.
     *
     * Environments: oc1a / NUM
     */
    public static final Region ME_NEOM_1 = new Region("ME_NEOM_1", Realm.OC1, "me-neom-1", "NUM", "Saudi Arabia Northwest (Neom)",
                                                       GeoRegion.EMEA, "nu", Optional.of(LegacyDataCenterRegion.ME), "Saudi Arabia", "Asia/Riyadh", Optional.empty(),
                                                       buildServiceMetadata("172.19.192.0/18", "", false, false, ""));

    /**
     * NOTE: Deprecated !!!
     * Region for Serbia.
     *
     * Environments: oc1a / KVO
     */
    @Deprecated
    public static final Region EU_KRAGUJEVAC_1 = new Region("EU_KRAGUJEVAC_1", Realm.OC1, "eu-kragujevac-1", "KVO", "Serbia Central (Kragujevac)",
                                                            GeoRegion.EMEA, "kv", Optional.of(LegacyDataCenterRegion.EMEA), "Serbia", "Europe/Belgrade", Optional.empty(),
                                                            buildServiceMetadata("172.31.192.0/18", "", false, false, ""));

    /**
     * Regions for North America.
     *
     * Environments: oc1a / MTY
     */
    public static final Region MX_MONTERREY_1 = new Region("MX_MONTERREY_1", Realm.OC1, "mx-monterrey-1", "MTY", "Mexico Northeast (Monterrey)",
            GeoRegion.NORTH_AMERICA, "my", Optional.of(LegacyDataCenterRegion.LAD), "Mexico", "America/Monterrey", Optional.empty(), buildServiceMetadata("172.31.128.0/18", "", false, false, "mx-queretaro-1,us-ashburn-1,us-phoenix-1"));

    /**
     * Regions for SOUTH AMERICA.
     *
     * Environments: oc1a / VAP
     */
    public static final Region SA_VALPARAISO_1 = new Region("SA_VALPARAISO_1", Realm.OC1, "sa-valparaiso-1", "VAP", "Chile West (Valparaiso)",
                                                               GeoRegion.LAD, "va", Optional.of(LegacyDataCenterRegion.LAD), "Chile", "America/Santiago", Optional.empty(),
                                                               buildServiceMetadata("172.31.0.0/18", "", false, false, ""));

    /**
     * Regions for SOUTH AMERICA.
     *
     * Environments: oc1a / BOG
     */
    public static final Region SA_BOGOTA_1 = new Region("SA_BOGOTA_1", Realm.OC1, "sa-bogota-1", "BOG", "Colombia Central (Bogota)",
                                                            GeoRegion.LAD, "ba", Optional.of(LegacyDataCenterRegion.LAD), "Colombia", "America/Bogota", Optional.empty(),
                                                            buildServiceMetadata("172.31.64.0/18", "", false, false, ""));

    /**
     * NOTE: Deprecated!!
     * Region for North America.
     *
     * Environments: oc1a / BMC
     */
    @Deprecated
    public static final Region US_SALTLAKE_1 = new Region("US_SALTLAKE_1", Realm.OC1, "us-saltlake-1", "BMC", "US West (Salt Lake City)",
                                                          GeoRegion.NORTH_AMERICA, "bm", Optional.of(LegacyDataCenterRegion.NA), "United States", "America/Denver", Optional.empty(),
                                                          buildServiceMetadata("172.30.0.0/18", "us-phoenix-1,us-ashburn-1,us-chicago-1,us-sanjose-1", false, false, ""));

    /**
     * Region for North America.
     *
     * Environments: oc1a / AGA
     */
    public static final Region US_SALTLAKE_2 = new Region("US_SALTLAKE_2", Realm.OC1, "us-saltlake-2", "AGA", "US West (Salt Lake City)",
                                                          GeoRegion.NORTH_AMERICA, "ad", Optional.of(LegacyDataCenterRegion.NA), "United States", "America/Denver", Optional.empty(),
                                                          buildServiceMetadata("172.30.0.0/18", "us-phoenix-1,us-ashburn-1,us-chicago-1,us-sanjose-1", false, false, ""));

    /**
     * Regions for APAC.
     *
     * Environments: oc1a / XSP
     */
    public static final Region AP_SINGAPORE_2 = new Region("AP_SINGAPORE_2", Realm.OC1, "ap-singapore-2", "XSP", "Singapore West (Singapore)",
                                                            GeoRegion.APAC, "aa", Optional.of(LegacyDataCenterRegion.APAC), "Singapore", "Asia/Singapore", Optional.empty(),
                                                            buildServiceMetadata("172.17.0.0/18", "ap-singapore-1", false, false, ""));

    /**
     * Regions for US Government West in Arizona.
     *
     * Environments: oc2a / LUF
     */
    public static final Region US_LUKE_1 = new Region("US_LUKE_1", Realm.OC2, "us-luke-1", "LUF", "US Gov West (Phoenix)",
                                                      GeoRegion.NORTH_AMERICA, "lu", Optional.of(LegacyDataCenterRegion.USGOV), "United States", "America/Phoenix", Optional.empty(),
                                                      buildServiceMetadata("172.17.64.0/18", "us-langley-1", false, true, "us-langley-1"));

    /**
     * Regions for US Government East in Virginia.
     *
     * Environments: oc2a / LFI
     */
    public static final Region US_LANGLEY_1 = new Region("US_LANGLEY_1", Realm.OC2, "us-langley-1", "LFI", "US Gov East (Ashburn)",
                                                         GeoRegion.NORTH_AMERICA, "lf", Optional.of(LegacyDataCenterRegion.USGOV), "United States", "America/New_York", Optional.empty(),
                                                         buildServiceMetadata("172.17.0.0/18", "us-luke-1", true, false, "us-luke-1"));

    /**
     * Regions for US DoD East in Virginia.
     *
     * Environments: oc3a / RIC
     */
    public static final Region US_GOV_ASHBURN_1 = new Region("US_GOV_ASHBURN_1", Realm.OC3, "us-gov-ashburn-1", "RIC", "US DoD East (Ashburn)",
                                                             GeoRegion.NORTH_AMERICA, "ri", Optional.of(LegacyDataCenterRegion.USDOD), "United States", "America/New_York", Optional.empty(),
                                                             buildServiceMetadata("172.17.128.0/18", "us-gov-chicago-1,us-gov-phoenix-1", true, false, "us-gov-chicago-1,us-gov-phoenix-1"));

    /**
     * Regions for US DoD West in Arizona.
     *
     * Environments: oc3a / TUS
     */
    public static final Region US_GOV_PHOENIX_1 = new Region("US_GOV_PHOENIX_1", Realm.OC3, "us-gov-phoenix-1", "TUS", "US DoD West (Phoenix)",
                                                             GeoRegion.NORTH_AMERICA, "tu", Optional.of(LegacyDataCenterRegion.USDOD), "United States", "America/Phoenix", Optional.empty(),
                                                             buildServiceMetadata("172.17.192.0/18", "us-gov-ashburn-1,us-gov-chicago-1", false, true, "us-gov-ashburn-1,us-gov-chicago-1"));

    /**
     * Regions for US DoD North in Chicago.
     *
     * Environments: oc3a / PIA
     */
    public static final Region US_GOV_CHICAGO_1 = new Region("US_GOV_CHICAGO_1", Realm.OC3, "us-gov-chicago-1", "PIA", "US DoD North (Chicago)",
                                                             GeoRegion.NORTH_AMERICA, "pi", Optional.of(LegacyDataCenterRegion.USDOD), "United States", "America/Chicago", Optional.empty(),
                                                             buildServiceMetadata("172.25.128.0/18", "us-gov-ashburn-1,us-gov-phoenix-1", false, false, "us-gov-ashburn-1,us-gov-phoenix-1"));

    /**
     * Regions for UK Gov South Central (London).
     *
     * Environments: oc4a / LTN
     */
    public static final Region UK_GOV_LONDON_1 = new Region("UK_GOV_LONDON_1", Realm.OC4, "uk-gov-london-1", "LTN", "UK Gov South (London)",
                                                            GeoRegion.EMEA, "lt", Optional.of(LegacyDataCenterRegion.UKGOV), "United Kingdom", "Europe/London", Optional.empty(),
                                                            buildServiceMetadata("172.19.0.0/18", "uk-gov-cardiff-1", true, false, "uk-gov-cardiff-1"));

    /**
     * Regions for UK Gov West (Newport).
     *
     * Environments: oc4a / BRS
     */
    public static final Region UK_GOV_CARDIFF_1 = new Region("UK_GOV_CARDIFF_1", Realm.OC4, "uk-gov-cardiff-1", "BRS", "UK Gov West (Newport)",
                                                             GeoRegion.EMEA, "br", Optional.of(LegacyDataCenterRegion.UKGOV), "United Kingdom", "Europe/London", Optional.empty(),
                                                             buildServiceMetadata("172.19.64.0/18", "uk-gov-london-1", false, true, "uk-gov-london-1"));

    /**
     * Regions for US Dev West (Tacoma).
     *
     * Environments: oc5
     */
    public static final Region US_TACOMA_1 = new Region("US_TACOMA_1", Realm.OC5, "us-tacoma-1", "TIW", "US Dev West (Tacoma)",
                                                        GeoRegion.NORTH_AMERICA, "ti", "United States", "America/Los_Angeles", buildServiceMetadata("172.23.0.0/18", "", false, false, ""));

    /**
     * Regions for US Gov Secret South Central (Fort Worth).
     *
     * Environments: oc6
     */
    public static final Region US_GOV_FORTWORTH_1 = new Region("US_GOV_FORTWORTH_1", Realm.OC6, "us-gov-fortworth-1", "FTW", "US Gov Secret South Central (Fort Worth)",
                                                               GeoRegion.NORTH_AMERICA, "ft", "United States", "America/Chicago", buildServiceMetadata("172.23.64.0/18", "us-gov-sterling-2", false, true, "us-gov-sterling-2"));

    /**
     * Regions for US Gov Secret East (Sterling).
     *
     * Environments: oc6
     */
    public static final Region US_GOV_STERLING_2 = new Region("US_GOV_STERLING_2", Realm.OC6, "us-gov-sterling-2", "DCA", "US Gov Secret East (Sterling)",
                                                              GeoRegion.NORTH_AMERICA, "dc", "United States", "America/New_York", buildServiceMetadata("172.25.64.0/18", "us-gov-fortworth-1", true, false, "us-gov-fortworth-1"));

    /**
     * Regions for US Gov Top Secret East (Sterling).
     *
     * Environments: oc7
     */
    public static final Region US_GOV_STERLING_1 = new Region("US_GOV_STERLING_1", Realm.OC7, "us-gov-sterling-1", "BWI", "US Gov Top Secret East (Sterling)",
           GeoRegion.NORTH_AMERICA, "bw", "United States", "America/New_York", buildServiceMetadata("172.23.128.0/18", "", false, false, "us-gov-fortworth-2"));

    /**
     * Regions for US Gov Top Secret South Central (Fort Worth).
     *
     * Environments: oc7
     */
    public static final Region US_GOV_FORTWORTH_2 = new Region("US_GOV_FORTWORTH_2", Realm.OC7, "us-gov-fortworth-2", "QDF", "US Gov Top Secret South Central (Fort Worth)",
            GeoRegion.NORTH_AMERICA, "qd", "United States", "America/Chicago", buildServiceMetadata("172.25.0.0/18", "", false, false, "us-gov-sterling-1"));

    /**
     * Regions for Dedicated Region (NJA).
     *
     * Environments: oc8
     */
    public static final Region AP_CHIYODA_1 = new Region("AP_CHIYODA_1", Realm.OC8, "ap-chiyoda-1", "NJA", "NRI Dedicated Region (NJA)",
        GeoRegion.APAC, "nj", Optional.of(LegacyDataCenterRegion.DRCC_COLO), "Japan", "Asia/Tokyo", Optional.empty(),
        buildServiceMetadata("172.23.192.0/18", "ap-ibaraki-1", true, false, "ap-ibaraki-1"));

    /**
     * Regions for Dedicated Region (UKB).
     *
     * Environments: oc8
     */
    public static final Region AP_IBARAKI_1 = new Region("AP_IBARAKI_1", Realm.OC8, "ap-ibaraki-1", "UKB", "NRI Dedicated Region (UKB)",
        GeoRegion.APAC, "uk", Optional.of(LegacyDataCenterRegion.DRCC_COLO), "Japan", "Asia/Tokyo", Optional.empty(),
        buildServiceMetadata("172.26.0.0/18", "ap-chiyoda-1", false, true, "ap-chiyoda-1"));

    /**
     * Regions for OMAN Dedicated Region.
     *
     * Environments: oc9
     */
    public static final Region ME_DCC_MUSCAT_1 = new Region("ME_DCC_MUSCAT_1", Realm.OC9, "me-dcc-muscat-1", "MCT", "Oman Dedicated Region",
            GeoRegion.EMEA, "mc", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "Oman", "Asia/Muscat", Optional.empty(),
            buildServiceMetadata("172.24.0.0/18", "", false, true, "me-duqm-1"));

    /**
     * Regions for OMAN DUQM (DUQM) Dedicated Region.
     *
     * Environments: oc9
     */
    public static final Region ME_DUQM_1 = new Region("ME_DUQM_1", Realm.OC9, "me-duqm-1", "DQM", "Oman Dedicated Region (DUQM)",
            GeoRegion.EMEA, "dq", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "Oman", "Asia/Muscat", Optional.empty(),
            buildServiceMetadata("172.24.64.0/18", "", true, false, "me-dcc-muscat-1"));

    /**
     * Regions for AUSTRALIA Dedicated Region.
     *
     * Environments: oc10a
     */
    public static final Region AP_DCC_CANBERRA_1 = new Region("AP_DCC_CANBERRA_1", Realm.OC10, "ap-dcc-canberra-1", "WGA", "Australia Dedicated Region (Canberra)",
            GeoRegion.APAC, "wg", Optional.of(LegacyDataCenterRegion.AUGOV), "Australia", "Australia/Sydney", Optional.empty(), buildServiceMetadata("172.24.64.0/18", "", false, false, ""));

    /**
     * Regions for US Gov Secret East 2 (Sterling).
     *
     * Environments: oc11a
     */
    public static final Region US_GOV_STERLING_3 = new Region("US_GOV_STERLING_3", Realm.OC11, "us-gov-sterling-3", "HEF", "US Gov Secret East 2 (Sterling)",
            GeoRegion.NORTH_AMERICA, "he", "United States", "America/New_York", buildServiceMetadata("172.28.0.0/18", "us-gov-boyers-1,us-gov-fortworth-3,us-gov-phoenix-3", false, false, "us-gov-boyers-1,us-gov-fortworth-3,us-gov-phoenix-3"));

    /**
     * Regions for US Gov Secret East (Boyers).
     *
     * Environments: oc11a
     */
    public static final Region US_GOV_BOYERS_1 = new Region("US_GOV_BOYERS_1", Realm.OC11, "us-gov-boyers-1", "PIT", "US Gov Secret East (Boyers)",
            GeoRegion.NORTH_AMERICA, "pt", "United States", "America/New_York", buildServiceMetadata("172.28.192.0/18", "us-gov-fortworth-3,us-gov-sterling-3,us-gov-phoenix-3", true, false, "us-gov-fortworth-3,us-gov-phoenix-3,us-gov-sterling-3"));

    /**
     * Regions for US Gov Secret West (Phoenix).
     *
     * Environments: oc11a
     */
    public static final Region US_GOV_PHOENIX_3 = new Region("US_GOV_PHOENIX_3", Realm.OC11, "us-gov-phoenix-3", "GYR", "US Gov Secret West (Phoenix)",
            GeoRegion.NORTH_AMERICA, "gy", "United States", "America/Phoenix", buildServiceMetadata("172.28.64.0/18", "us-gov-boyers-1,us-gov-sterling-3,us-gov-fortworth-3", false, false, "us-gov-boyers-1,us-gov-fortworth-3,us-gov-sterling-3"));

    /**
     * Regions for US Gov Secret SOUTH CENTRAL 2 (Fort Worth).
     *
     * Environments: oc11a
     */
    public static final Region US_GOV_FORTWORTH_3 = new Region("US_GOV_FORTWORTH_3", Realm.OC11, "us-gov-fortworth-3", "DAL", "US Gov Secret South Central 2 (Fort Worth)",
            GeoRegion.NORTH_AMERICA, "da", "United States", "America/Chicago", buildServiceMetadata("172.28.128.0/18", "us-gov-boyers-1,us-gov-sterling-3,us-gov-phoenix-3", false, true, "us-gov-boyers-1,us-gov-phoenix-3,us-gov-sterling-3"));

    /**
     * Regions for US Gov Top Secret West (Phoenix).
     *
     * Environments: oc12a
     */
    public static final Region US_GOV_PHOENIX_2 = new Region("US_GOV_PHOENIX_2", Realm.OC12, "us-gov-phoenix-2", "GEU", "US Gov Top Secret West (Phoenix)",
            GeoRegion.NORTH_AMERICA, "ge", "United States", "America/Phoenix", buildServiceMetadata("172.29.64.0/18", "", false, true, "us-gov-ashburn-2,us-gov-saltlake-1"));

    /**
     * Regions for US Gov Top Secret East (Ashburn).
     *
     * Environments: oc12a
     */
    public static final Region US_GOV_ASHBURN_2 = new Region("US_GOV_ASHBURN_2", Realm.OC12, "us-gov-ashburn-2", "OKV", "US Gov Top Secret East (Ashburn)",
            GeoRegion.NORTH_AMERICA, "ok", "United States", "America/New_York", buildServiceMetadata("172.29.0.0/18", "", false, false, "us-gov-phoenix-2,us-gov-saltlake-1"));

    /**
     * Regions for US Gov Top Secret West (Salt Lake City).
     *
     * Environments: oc12a
     */
    @Deprecated
    public static final Region US_GOV_SALTLAKECITY_1 = new Region("US_GOV_SALTLAKECITY_1", Realm.OC12, "us-gov-saltlakecity-1", "SLC", "US Gov Top Secret West (Salt Lake City)",
            GeoRegion.NORTH_AMERICA, "sa", "United States", "America/Denver", buildServiceMetadata("", "", false, false, ""));

    /**
     * Regions for US Gov Top Secret West 1 (Salt Lake City).
     *
     * Environments: oc12a
     */
    public static final Region US_GOV_SALTLAKE_1 = new Region("US_GOV_SALTLAKE_1", Realm.OC12, "us-gov-saltlake-1", "VEL", "US Gov Top Secret West (Salt Lake City)",
            GeoRegion.NORTH_AMERICA, "ve", "United States", "America/Denver", buildServiceMetadata("172.29.128.0/18", "", true, false, "us-gov-ashburn-2,us-gov-phoenix-2"));

    /**
     * Regions for US Gov Secret East (Manassas).
     *
     * Environments: oc12a
     */
    @Deprecated
    public static final Region US_GOV_MANASSAS_1 = new Region("US_GOV_MANASSAS_1", Realm.OC12, "us-gov-manassas-1", "HWY", "US Gov Secret East (Manassas)",
            GeoRegion.NORTH_AMERICA, "hw", "United States", "America/New_York", buildServiceMetadata("172.29.192.0/18", "", false, false, ""));

    /**
     * Regions for NEOM Dedicated Region.
     *
     * Environments: oc13a
     */
    public static final Region ME_DCC_NEOM_1 = new Region("ME_DCC_NEOM_1", Realm.OC13, "me-dcc-neom-1", "TUU", "NEOM Dedicated Region",
            GeoRegion.EMEA, "tn", Optional.empty(), "Saudi Arabia", "Asia/Riyadh", Optional.empty(), buildServiceMetadata("172.30.0.0/18", "", false, false, ""));

    /**
     * Regions for Dedicated Region - Milan 1/Bergamo.
     *
     * Environments: oc14a
     */
    public static final Region EU_DCC_MILAN_1 = new Region("EU_DCC_MILAN_1", Realm.OC14, "eu-dcc-milan-1", "BGY", "Vodafone Dedicated Region (Milan 1)",
            GeoRegion.EMEA, "bg", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "Italy", "Europe/Rome", Optional.empty(), buildServiceMetadata("172.28.0.0/18", "", false, false, "eu-dcc-dublin-1,eu-dcc-dublin-2,eu-dcc-milan-2,eu-dcc-rating-1,eu-dcc-rating-2"));

    /**
     * Regions for Dedicated Region - Milan 2/Rozzano.
     *
     * Environments: oc14a
     */
    public static final Region EU_DCC_MILAN_2 = new Region("EU_DCC_MILAN_2", Realm.OC14, "eu-dcc-milan-2", "MXP", "Vodafone Dedicated Region (Milan 2)",
            GeoRegion.EMEA, "mx", Optional.of(LegacyDataCenterRegion.EMEA), "Italy", "Europe/Rome", Optional.empty(), buildServiceMetadata("172.28.64.0/18", "", false, false, "eu-dcc-dublin-1,eu-dcc-dublin-2,eu-dcc-milan-1,eu-dcc-rating-1,eu-dcc-rating-2"));

    /**
     * Regions for Dedicated Region - Dublin 1/ORK.
     *
     * Environments: oc14a
     */
    public static final Region EU_DCC_DUBLIN_1 = new Region("EU_DCC_DUBLIN_1", Realm.OC14, "eu-dcc-dublin-1", "ORK", "Vodafone Dedicated Region (Dublin 1)",
            GeoRegion.EMEA, "rk", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "Ireland", "Europe/Dublin", Optional.empty(), buildServiceMetadata("172.29.0.0/18", "", true, false, "eu-dcc-dublin-2,eu-dcc-milan-1,eu-dcc-milan-2,eu-dcc-rating-1,eu-dcc-rating-2"));

    /**
     * Regions for Dedicated Region - Dublin 2/SNN.
     *
     * Environments: oc14a
     */
    public static final Region EU_DCC_DUBLIN_2 = new Region("EU_DCC_DUBLIN_2", Realm.OC14, "eu-dcc-dublin-2", "SNN", "Vodafone Dedicated Region (Dublin 2)",
            GeoRegion.EMEA, "sn", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "Ireland", "Europe/Dublin", Optional.empty(), buildServiceMetadata("172.29.64.0/18", "", false, false, "eu-dcc-dublin-1,eu-dcc-milan-1,eu-dcc-milan-2,eu-dcc-rating-1,eu-dcc-rating-2"));

    /**
     * Regions for Dedicated Region - Ratingen 1/DUS.
     *
     * Environments: oc14a
     */
    public static final Region EU_DCC_RATING_1 = new Region("EU_DCC_RATING_1", Realm.OC14, "eu-dcc-rating-1", "DUS", "Vodafone Dedicated Region (Ratingen 1)",
            GeoRegion.EMEA, "du", Optional.of(LegacyDataCenterRegion.EMEA), "Germany", "Europe/Berlin", Optional.empty(), buildServiceMetadata("172.28.128.0/18", "", false, true, "eu-dcc-dublin-1,eu-dcc-dublin-2,eu-dcc-milan-1,eu-dcc-milan-2,eu-dcc-rating-2"));

    /**
     * Regions for Dedicated Region - Ratingen 2/DTM.
     *
     * Environments: oc14a
     */
    public static final Region EU_DCC_RATING_2 = new Region("EU_DCC_RATING_2", Realm.OC14, "eu-dcc-rating-2", "DTM", "Vodafone Dedicated Region (Ratingen 2)",
            GeoRegion.EMEA, "dt", Optional.of(LegacyDataCenterRegion.EMEA), "Germany", "Europe/Berlin", Optional.empty(), buildServiceMetadata("172.28.192.0/18", "", false, false, "eu-dcc-dublin-1,eu-dcc-dublin-2,eu-dcc-milan-1,eu-dcc-milan-2,eu-dcc-rating-1"));

    /**
     * Dedicated Region - Gazipur 1/DAC.
     *
     * Environments: oc15a
     */
    public static final Region AP_DCC_GAZIPUR_1 = new Region("AP_DCC_GAZIPUR_1", Realm.OC15, "ap-dcc-gazipur-1", "DAC", "BDCCL Dedicated Region",
            GeoRegion.APAC, "dg", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "Bangladesh", "Asia/Dhaka", Optional.empty(), buildServiceMetadata("172.19.128.0/18", "", false, false, ""));
    /**
     * For dev use only.
     */
    public static final Region US_WESTJORDAN_1 = new Region("US_WESTJORDAN_1", Realm.OC16, "us-westjordan-1", "SGU", "US Dev West (West Jordan)",
            GeoRegion.NORTH_AMERICA, "sg", "United States", "America/Denver", buildServiceMetadata("172.25.0.0/18", "", false, false, ""));
    /**
     * For dev use only.
     */
    public static final Region US_DCC_PHOENIX_1 = new Region("US_DCC_PHOENIX_1", Realm.OC17, "us-dcc-phoenix-1", "IFP", "US Dev West (Phoenix)",
            GeoRegion.NORTH_AMERICA, "if", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "United States", "America/Phoenix", Optional.empty(), buildServiceMetadata("172.29.128.0/18", "", true, false, "us-dcc-phoenix-2"));

    /**
     * For dev use only.
     */
    public static final Region US_DCC_PHOENIX_2 = new Region("US_DCC_PHOENIX_2", Realm.OC17, "us-dcc-phoenix-2", "GCN", "US Dev West 2 (Phoenix)",
            GeoRegion.NORTH_AMERICA, "gc", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "United States", "America/Phoenix", Optional.empty(), buildServiceMetadata("172.29.192.0/18", "", false, true, "us-dcc-phoenix-1"));

    /**
     * For dev use only.
     */
    public static final Region US_DCC_PHOENIX_4 = new Region("US_DCC_PHOENIX_4", Realm.OC17, "us-dcc-phoenix-4", "YUM", "US Dev West 4 (Phoenix)",
            GeoRegion.NORTH_AMERICA, "ym", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "United States", "America/Phoenix", Optional.empty(), buildServiceMetadata("172.29.0.0/18", "us-dcc-phoenix-1,us-dcc-phoenix-2", false, false, ""));

    /**
     * Deprecated. For dev use only.
     */
    @Deprecated
    public static final Region US_DCC_PHOENIX_3 = new Region("US_DCC_PHOENIX_3", Realm.OC18, "us-dcc-phoenix-3", "PRC", "US Dev West 3 (Phoenix)",
            GeoRegion.NORTH_AMERICA, "pr", Optional.of(LegacyDataCenterRegion.DRCC_ONPREM), "United States", "America/Phoenix", Optional.empty(), buildServiceMetadata("172.30.0.0/18", "", false, false, ""));

    /**
     * EU Sovereign Cloud South (Madrid).
     *
     * Environments: oc19b
     */
    public static final Region EU_MADRID_2 = new Region("EU_MADRID_2", Realm.OC19, "eu-madrid-2", "VLL", "EU Sovereign South (Madrid)",
            GeoRegion.EMEA, "vl", Optional.of(LegacyDataCenterRegion.EMEA), "Spain", "Europe/Madrid", Optional.empty(), buildServiceMetadata("172.17.64.0/18", "eu-frankfurt-2", true, false, "eu-frankfurt-2"));

    /**
     * EU Sovereign Cloud Central (Frankfurt).
     *
     * Environments: oc19b
     */
    public static final Region EU_FRANKFURT_2 = new Region("EU_FRANKFURT_2", Realm.OC19, "eu-frankfurt-2", "STR", "EU Sovereign Central (Frankfurt)",
            GeoRegion.EMEA, "st", Optional.of(LegacyDataCenterRegion.EMEA), "Germany", "Europe/Berlin", Optional.empty(), buildServiceMetadata("172.17.0.0/18", "eu-madrid-2", false, true, "eu-madrid-2"));

    /**
     * Serbia Central (Jovanovac).
     *
     * Environments: oc20
     */
    public static final Region EU_JOVANOVAC_1 = new Region("EU_JOVANOVAC_1", Realm.OC20, "eu-jovanovac-1", "BEG", "Serbia Central (Jovanovac)",
            GeoRegion.EMEA, "be", Optional.of(LegacyDataCenterRegion.EMEA), "Serbia", "Europe/Belgrade", Optional.empty(), buildServiceMetadata("172.26.0.0/18", "", false, false, ""));

    /**
     * Regions for Alloy Region - Rome 1/NAP
     *
     * Environments: oc22a
     */
    public static final Region EU_DCC_ROME_1 = new Region("EU_DCC_ROME_1", Realm.OC22, "eu-dcc-rome-1", "NAP", "Telecom Italia Alloy Region (Rome 1)",
            GeoRegion.EMEA, "ab", Optional.of(LegacyDataCenterRegion.EMEA), "Italy", "Europe/Rome", Optional.empty(), buildServiceMetadata("172.17.128.0/18", "", false, false, ""));
    /**
     * DRCC Zurich (Zurich).
     *
     * Environments: oc24
     */
    public static final Region EU_DCC_ZURICH_1 = new Region("EU_DCC_ZURICH_1", Realm.OC24, "eu-dcc-zurich-1", "AVZ", "Avaloq DRCC",
            GeoRegion.EMEA, "ac", Optional.of(LegacyDataCenterRegion.EMEA), "Switzerland", "Europe/Zurich", Optional.empty(), buildServiceMetadata("172.17.192.0/18", "", false, false, ""));

    /**
     * Requires a lowercase letter first, then any lowercase letters, digits, hyphens or
     * underscores, and a lowercase letter or digit last, so at least two characters.
     * "us-phoenix-1" and "dev" match, while "a", "Us-x" and "x-" do not. As a compile-time String
     * constant it is copied into callers' class files, so changing it requires recompiling them.
     */
    public static final String VALID_PATTERN = "^[a-z][a-z0-9-_]*[a-z0-9]+$";
    /**
     * Compile-time int constant, so callers hold their own inlined copy and must be recompiled if
     * it changes.
     */
    public static final int MAX_LENGTH = 17;

    /*
     * Runs after all the static constants above have been initialized: registers every Region constant
     * declared on this class and then the regions known to the public SDK.
     */
    static {
        // Must stay below every constant. If it ran earlier, df.get(null) would return null for
        // constants not yet assigned, and registerConstants would throw a NullPointerException on
        // newRegion.enumName. Any exception thrown while registering aborts class initialization
        // with ExceptionInInitializerError, and later uses of the class then fail with
        // NoClassDefFoundError.
        registerConstants();
        // Runs only after registerConstants has returned, so the lookup tables already hold every
        // constant when it starts.
        PublicSdkRegionRegistrar.registerAllRegions();
    }



    /**
     * Identity of the region. equals, hashCode, compareTo, toString, name(), valueOf and both JSON
     * converters all work through this string, and registerConstants requires it to equal the
     * constant's field name.
     */
    private final String enumName;
    private final Realm realm;
    /**
     * Lowercase short name returned by getName() and used as the NAME_TO_REGION key. It falls back
     * to the public region name, giving "sea" for SEA but "eu-frankfurt-1" for EU_FRANKFURT_1.
     */
    private final String adNamePrefix;
    /**
     * Lowercase name read by the internal-name lookups and used as the prefix of the IaaS domain
     * names. It falls back to the public region name. Unlike the other names, register() does not
     * check it for uniqueness.
     */
    private final String internalName;
    /**
     * Lowercase public name such as "us-phoenix-1". It is the key of PUBLIC_REGION_NAME_TO_REGION
     * and the prefix of the public domain names.
     */
    private final String publicRegionName;
    /**
     * Stored exactly as given. fromAirportCode and isAirportCode upper-case their input, so a code
     * stored with lowercase letters could never be found. Every constant here uses upper case,
     * some with a hyphen or digit, such as "INTEG-NEXT" or "DEV2".
     */
    private final String airportCode;
    private final String displayName;
    private final GeoRegion geoRegion;
    /**
     * Short code that register() requires to be unique across all registered regions, for example
     * "px" for PHX and "ia" for IAD.
     */
    private final String adIdCodePrefix;
    /**
     * Empty for regions built with the ten-argument constructor, and for the few constants that
     * pass Optional.empty() explicitly; getRegionsFromLegacyDataCenterRegion never returns those
     * regions.
     */
    private final Optional<LegacyDataCenterRegion> legacyDataCenterRegion;
    private final String countryName;
    /**
     * Time-zone database id such as "America/Phoenix". It is stored as given, with no check that
     * it names a known zone.
     */
    private final String tzDataName;
    /**
     * Optional list of compliance labels. Every constant that sets one passes an immutable Guava
     * list, and the others pass Optional.empty().
     */
    private final Optional<List<String>> regionComplianceRegulation;

    /*
    * Place holder to keep region-specific metadata, like Service Partition mgmt cidr. This can be used for any metadata for any service, for which
    * setting up a separate library just to hold the metadata doesn't warrant creation of a new library setup. The way to retrieve the metadata should
    * first identify the Service, followed by Service-specific metadata name to retrieve the metadata value.
    * */
    private final Map<String, Map<String, String>> serviceMetadata;

    /**
     * Shortest form, with no name overrides, no legacy data-center region and no compliance list.
     * getName(), getInternalName() and getPublicRegionName() all return the lowercased public
     * name; for US_TACOMA_1 each is "us-tacoma-1".
     */
    Region(String enumName, Realm realm, String publicRegionName, String airportCode, String displayName, GeoRegion geoRegion,
           String adIdCodePrefix, String countryname, String tzDataName, Map<String, Map<String, String>> serviceMetadata) {
        this(enumName, realm, publicRegionName, airportCode, displayName, geoRegion, adIdCodePrefix,
             Optional.empty(), Optional.empty(), Optional.empty(), countryname, tzDataName, Optional.empty(), serviceMetadata);

    }

    /**
     * Adds the legacy data-center region and the compliance list but still defaults both the short
     * name and the internal name to the public region name. EU_FRANKFURT_1 is built this way, so
     * its short name is "eu-frankfurt-1".
     */
    Region(String enumName, Realm realm, String publicRegionName, String airportCode, String displayName, GeoRegion geoRegion,
           String adIdCodePrefix, Optional<LegacyDataCenterRegion> legacyDataCenterRegion, String countryName,
           String tzDataName, Optional<List<String>> regionComplianceRegulation, Map<String, Map<String, String>> serviceMetadata) {
        this(enumName, realm, publicRegionName, airportCode, displayName, geoRegion, adIdCodePrefix,
                  Optional.empty(), Optional.empty(), legacyDataCenterRegion, countryName, tzDataName, regionComplianceRegulation, serviceMetadata);

    }

    /**
     * Full constructor. It only assigns fields, lowercasing the three names, and registers
     * nothing. A Region built here stays invisible to valueOf, values() and the finders until
     * register() accepts it.
     */
    Region(String enumName, Realm realm, String publicRegionName, String airportCode, String displayName, GeoRegion geoRegion,
           String adIdCodePrefix, Optional<String> adNamePrefix, Optional<String> internalName, Optional<LegacyDataCenterRegion> legacyDataCenterRegion,
           String countryName, String tzDataName, Optional<List<String>> regionComplianceRegulation, Map<String, Map<String, String>> serviceMetadata) {
        this.enumName = enumName;
        // Lowercasing at construction is what lets fromPublicRegionName match in any case, because
        // it lowercases its input the same way.
        this.publicRegionName = publicRegionName.toLowerCase(Locale.ENGLISH);
        this.realm = realm;
        this.airportCode = airportCode;
        this.displayName = displayName;
        this.geoRegion = geoRegion;
        this.adIdCodePrefix = adIdCodePrefix;
        // Uses the raw public name as the fallback and lowercases whichever branch is taken. SEA
        // passes "sea" and PHX passes "phx", while IAD has no override and ends up with
        // "us-ashburn-1".
        this.adNamePrefix = adNamePrefix.orElse(publicRegionName).toLowerCase(Locale.ENGLISH);
        // SEA's override gives "r1" and PHX's gives "r2". With no override, as for IAD, the
        // internal name becomes "us-ashburn-1", which optionalFromInternalName then matches.
        this.internalName = internalName.orElse(publicRegionName).toLowerCase(Locale.ENGLISH);
        this.legacyDataCenterRegion = legacyDataCenterRegion;
        this.countryName = countryName;
        this.tzDataName = tzDataName;
        this.regionComplianceRegulation = regionComplianceRegulation;
        // Kept by reference. Every constant passes the immutable sorted map from
        // buildServiceMetadata.
        this.serviceMetadata = serviceMetadata;
    }

    /**
     * Returns the enum name, such as "IAD", not the lowercase short name that getName() returns.
     * The JSON serializer writes this value.
     */
    @Deprecated
    public String name() {
        return enumName;
    }

    /**
     * Position of this region in registration order. It is found by a linear scan of
     * REGION_BY_ENUM_NAME's keys, so each call may walk every registered region. For the
     * constants, that order is the order in which getDeclaredFields returned their fields, which
     * the platform does not specify.
     */
    @Deprecated
    public int ordinal() {
        int i = 0;
        for (String enumName: REGION_BY_ENUM_NAME.keySet()) {
            // Compares names with equals, so a different object carrying a registered enum name
            // still gets that name's position.
            if (this.enumName.equals(enumName)) {
                return i;
            }
            i++;
        }

        // Reached for any region that is not registered, such as every region after clear() or one
        // built but never passed to register().
        throw new IllegalStateException("region is not registered");
    }

    @Override
    public int hashCode() {
        // Hashes only enumName, matching equals. Two Region objects with the same enum name
        // therefore act as one key in hash-based collections, even if their other fields differ.
        return enumName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null and for other types, so both cases return false without
        // throwing.
        if (obj instanceof Region) {
            // Only the enum names are compared; realm, names, codes and metadata play no part.
            return enumName.equals(((Region) obj).enumName);
        }
        return false;
    }

    @Override
    public int compareTo(Region other) {
        // Orders lexicographically by enum name, not by registration position, so AP_TOKYO_1 sorts
        // before DEV. A null argument throws NullPointerException.
        return this.enumName.compareTo(other.enumName);
    }

    @Override
    public String toString() {
        // Yields the enum name, such as "EU_FRANKFURT_1", which valueOf accepts back.
        return this.enumName;
    }

    private Object readResolve() {
        // Swaps this object for the registered instance with the same enum name, keeping one
        // object per name. If that name is not registered, valueOf throws
        // IllegalArgumentException.
        return Region.valueOf(enumName);
    }


    /**
     * Returns the lowercase short name, such as "phx" for PHX, which is the key fromName looks up.
     */
    public String getName() {
        return adNamePrefix;
    }

    public Optional<String> getPublicDomainName() {
        // Empty when the realm supplies no public domain. Otherwise the result is the public
        // region name, a dot, then the realm's domain, such as "us-phoenix-1." followed by that
        // domain.
        return realm.getPublicDomainName().map(dn -> this.publicRegionName + "." + dn);
    }

    public Optional<String> getOciPublicDomainName() {
        // Same construction as getPublicDomainName, but it prefixes the value of the realm's
        // getOciPublicDomainName.
        return realm.getOciPublicDomainName().map(dn -> this.publicRegionName + "." + dn);
    }

    public Optional<String> getIaasDomainName() {
        // Built from internalName rather than the public name, so SEA yields "r1." plus the
        // realm's domain while IAD yields "us-ashburn-1." plus it.
        return realm.getIaasDomainName().map(dn -> this.internalName + "." + dn);
    }

    public Optional<String> getOciIaasDomainName() {
        // Same internalName prefixing as getIaasDomainName, applied to the realm's
        // getOciIaasDomainName value.
        return realm.getOciIaasDomainName().map(dn -> this.internalName + "." + dn);
    }

    public List<String> getAlternativePublicDomainNames() {
        // Returns null rather than an empty list when the realm returns null. Otherwise it builds
        // a new list in the realm's order, with each realm name prefixed by the public region name
        // and a dot.
        return Optional.ofNullable(realm.getAlternativePublicDnsNames())
                .map(r -> r.stream().map(dn -> this.publicRegionName + "." + dn).collect(Collectors.toList()))
                .orElse(null);
    }

    public List<String> getAlternativeOciPublicDomainNames() {
        // Same null-or-new-list behaviour as getAlternativePublicDomainNames, applied to the
        // realm's alternative OCI public names.
        return Optional.ofNullable(realm.getAlternativeOciPublicDnsNames())
                .map(r -> r.stream().map(dn -> this.publicRegionName + "." + dn).collect(Collectors.toList()))
                .orElse(null);
    }

    public List<String> getAlternativeIaasDomainNames() {
        // Same null-or-new-list behaviour, but each entry is prefixed with internalName, so SEA's
        // entries start with "r1.".
        return Optional.ofNullable(realm.getAlternativeIaasDomainNames())
                .map(r -> r.stream().map(dn -> this.internalName + "." + dn).collect(Collectors.toList()))
                .orElse(null);
    }

    public List<String> getAlternativeOciIaasDomainNames() {
        // Same as getAlternativeIaasDomainNames, applied to the realm's alternative OCI IaaS
        // names.
        return Optional.ofNullable(realm.getAlternativeOciIaasDomainNames())
                .map(r -> r.stream().map(dn -> this.internalName + "." + dn).collect(Collectors.toList()))
                .orElse(null);
    }

    public static Region fromName(String regionName) {
        // Lowercases the input and looks up the short name, so "PHX" and "phx" both give PHX. The
        // public name "us-phoenix-1" does not match here, because PHX's short name overrides it;
        // use fromPublicRegionName for that. A null argument throws NullPointerException.
        final Region region = NAME_TO_REGION.get(regionName.toLowerCase(Locale.ENGLISH));

        if (region == null) {
            // Unknown names raise IllegalArgumentException instead of returning null.
            throw new IllegalArgumentException(String.format("Region name %s is not valid", regionName));
        }

        return region;
    }

    public static Region[] getRegions(Realm realm) {
        // Filters a fresh snapshot from values(), keeping registration order. A realm that no
        // region equals gives an empty array.
        return Arrays.stream(values())
                .filter(region -> region.getRealm().equals(realm))
                .toArray(Region[]::new);
    }

    public static Region fromPublicRegionName(String publicRegionName) {
        // Matches in any case: "US-Ashburn-1" becomes "us-ashburn-1" and finds IAD. An unknown
        // name throws IllegalArgumentException below.
        final Region region = PUBLIC_REGION_NAME_TO_REGION.get(publicRegionName.toLowerCase(Locale.ENGLISH));
        if (region == null) {
            throw new IllegalArgumentException(String.format("Public region name %s is not valid", publicRegionName));
        }

        return region;
    }

    public static Region fromAirportCode(String airportCode) {
        // Upper-cases the input to match codes stored in upper case, so "fra" finds
        // EU_FRANKFURT_1.
        final Region region = AIRPORT_CODE_TO_REGION.get(airportCode.toUpperCase(Locale.ENGLISH));
        if (region == null) {
            throw new IllegalArgumentException(String.format("Airport code %s is not valid", airportCode));
        }

        return region;
    }

    /**
     * Retrieve the a region based off it's internal name.
     * The primary use of this is to facilitate auto conversion between
     * internal names when crossing boundaries in the on-prem deployments.
     *
     * @param internalRegionName Name of the internal region.
     * @return The region.
     * @throws java.util.NoSuchElementException if no region has the given internal name.
     */
    public static Region fromInternalName(String internalRegionName) {
        // Optional.get() is what throws NoSuchElementException when no region matches.
        return optionalFromInternalName(internalRegionName).get();
    }

    /**
     * Retrieve the a region based off it's internal name.
     * The primary use of this is to facilitate auto conversion between
     * internal names when crossing boundaries in the on-prem deployments.
     *
     * @param internalRegionName Name of the internal region.
     * @return The region if found
     */
    public static Optional<Region> optionalFromInternalName(String internalRegionName) {
        // If the internal name is lke or r0 we know it is integ stable.
        if (Arrays.asList("lke", "r0").contains(internalRegionName.toLowerCase(Locale.ENGLISH))){
            // INTEG_NEXT also has the internal name "r0", so without this shortcut the scan below
            // could return either region. "lke" matches no constant's internal name and is
            // resolved only here.
            return Optional.of(INTEG_STABLE);
        }
        // Convert the internal name to lowercase
        // and look for a region whose internal name matches it.
        return Stream.of(Region.values())
                .filter((r) -> r.getInternalName().equals(internalRegionName.toLowerCase(Locale.ENGLISH)))
                .findAny();

    }

    public static boolean isAirportCode(String region) {
        // Unlike fromAirportCode, this never throws for an unknown code; "iad" returns true. A
        // null argument still throws NullPointerException.
        return AIRPORT_CODE_TO_REGION.containsKey(region.toUpperCase(Locale.ENGLISH));
    }

    public static List<Region> getRegionsFromRegionLocation(GeoRegion geoRegion) {
        // Compares GeoRegion with == and keeps values() order. A geo region with no registered
        // members gives an empty list.
        return Arrays.stream(Region.values())
                .filter(region -> region.getGeoRegion() == geoRegion)
                .collect(Collectors.toList());
    }

    /**
     * Return a sub-set of Regions given a LegacyDataCenterRegion
     * @param legacyDataCenterRegion
     * @return Regions in the dataCenterRegion
     */
    public static List<Region> getRegionsFromLegacyDataCenterRegion(LegacyDataCenterRegion legacyDataCenterRegion) {
        // Regions with an empty legacy data-center region never match, for example the SOL_
        // regions and US_TACOMA_1. A null argument matches nothing, because a present Optional
        // never holds null.
        return Arrays.stream(Region.values())
                .filter(region -> region.getLegacyDataCenterRegion().isPresent() && region.getLegacyDataCenterRegion().get() == legacyDataCenterRegion)
                .collect(Collectors.toList());
    }

    /**
     * Return a sub-set of Regions given a LegacyDataCenterRegion Id
     * @param dataCenterRegionId
     * @return Regions in the dataCenterRegion
     */
    public static List<Region> getRegionsFromLegacyDataCenterRegionId(String dataCenterRegionId) {
        // Turning the id into a LegacyDataCenterRegion is left to
        // LegacyDataCenterRegion.fromDataCenterRegionId; its result is then filtered by the method
        // above.
        return getRegionsFromLegacyDataCenterRegion(LegacyDataCenterRegion.fromDataCenterRegionId(dataCenterRegionId));
    }

    /**
     * Packs four values into a two-level map that is read by service key, then by entry key. Each
     * XRR argument is a comma-separated list of public region names kept as one unparsed string,
     * and an empty string marks none. IAD, for example, gets BlockStorage XRR
     * "us-phoenix-1,eu-amsterdam-1,uk-london-1,sa-saopaulo-1" and backbone isBackboneHomeRegion
     * "true".
     */
    private static Map<String, Map<String, String>> buildServiceMetadata(String adbdMgmtVcnCidr, String xrr, boolean isBackboneHomeRegion, boolean isBackboneDRRegion, String fileStorageXrr) {
        // ImmutableSortedMap orders keys by natural String order, where upper case sorts first.
        // The outer keys therefore iterate as ADBD, BlockStorage, FileStorage, backbone, and
        // inside backbone isBackboneDRRegion precedes isBackboneHomeRegion. Booleans are stored as
        // the strings "true" or "false", and a null string argument would make ImmutableSortedMap
        // throw.
        return ImmutableSortedMap.of("ADBD", ImmutableSortedMap.of("mgmtvcncidr", adbdMgmtVcnCidr),
                "BlockStorage", ImmutableSortedMap.of("XRR", xrr),
                "backbone", ImmutableSortedMap.of("isBackboneHomeRegion", Boolean.toString(isBackboneHomeRegion), "isBackboneDRRegion", Boolean.toString(isBackboneDRRegion)),
                "FileStorage", ImmutableSortedMap.of("XRR", fileStorageXrr) // File Storage XRR should be the list of X-regions only not X-ADs
        );
    }

    /**
     * Uses reflection on this class's declared fields and keeps those whose type is exactly
     * Region; these are only the public constants, since the lookup tables are Maps and a Set.
     * Calling it a second time without clear() fails on the first constant, because its enum name
     * is already registered.
     */
    static void registerConstants() {
        // Registers every Region constant declared on this class, found by reflection.
        Arrays.stream(Region.class.getDeclaredFields())
                .filter(df -> df.getType() == Region.class)
            .forEach(df -> {
                try {
                    // get(null) reads a static field's value. It would be null if this ran before
                    // that constant's initializer.
                    final Region newRegion = (Region)df.get(null);
                    // Requires each constant's enumName to equal its field name, so valueOf("SEA")
                    // returns the field named SEA. A mismatch throws IllegalStateException, which
                    // during class initialization surfaces as ExceptionInInitializerError.
                    if (!newRegion.enumName.equals(df.getName())) {
                        throw new IllegalStateException("field name does not match enum name");
                    }
                    register(newRegion);
                }
                catch (IllegalAccessException exc) {
                    // IllegalAccessException is checked, so it is wrapped in an unchecked
                    // exception to leave the lambda.
                    throw new IllegalStateException("unexpected failure to dynamically register regions", exc);
                }
            });
    }

    static void registerAdName(Region newRegion) {
        // Keys on the lowercase short name from getName(). put runs before the check, so on a
        // repeat the newer region has already replaced the older entry when the exception is
        // thrown.
        if (null != NAME_TO_REGION.put(newRegion.getName(), newRegion)) {
            throw new IllegalStateException("Multiple Regions detected with the same name: " + newRegion.getName());
        }
    }

    static void registerPublicName(Region newRegion) {
        // Keys on the lowercase public region name, with the same put-then-check order, so a
        // repeat overwrites the earlier entry before failing.
        if (null !=  PUBLIC_REGION_NAME_TO_REGION.put(newRegion.getPublicRegionName(), newRegion)) {
            throw new IllegalStateException(
                    "Multiple Regions detected with the same public region name: " + newRegion.getPublicRegionName());
        }
    }

    static void registerAirportCode(Region newRegion) {
        // Keys on the airport code exactly as stored, with no case change, using the same
        // put-then-check order.
        if (null != AIRPORT_CODE_TO_REGION.put(newRegion.getAirportCode(), newRegion)) {
            throw new IllegalStateException(
                    "Multiple Regions detected with the same airport code: " + newRegion.getAirportCode());
        }
    }

    static void registerAdIdCode(Region newRegion) {
        // Set.add returns false when the prefix is already present, and that case is reported as a
        // repeat.
        if (!AD_ID_CODE_PREFIX_SET.add(newRegion.getAdIdCodePrefix())) {
            throw new IllegalStateException(
                    "Multiple Regions detected with the same AD idCode prefix: " + newRegion.getAdIdCodePrefix());
        }
    }

    static void register(Region newRegion) {
        // The enum name is checked before any table is touched, so a duplicate enum name leaves
        // all tables unchanged.
        if (REGION_BY_ENUM_NAME.containsKey(newRegion.enumName)) {
            throw new IllegalStateException(String.format(
                "a region with the name '%s' is already registered", newRegion.enumName));
        }

        // The four checks run in this order, and each one writes to its table as it goes. If a
        // later check throws, the entries written by the earlier ones remain, while the region
        // itself stays out of REGION_BY_ENUM_NAME.
        registerAdName(newRegion);
        registerPublicName(newRegion);
        registerAirportCode(newRegion);
        registerAdIdCode(newRegion);
        // Added last, so values(), valueOf and ordinal() see only regions that passed every
        // uniqueness check.
        REGION_BY_ENUM_NAME.put(newRegion.enumName, newRegion);
    }

    /**
     * Empties every table. Afterwards values() is empty, valueOf and the finders throw, and
     * ordinal() throws IllegalStateException. The constant fields still hold their objects and can
     * be registered again with registerConstants().
     */
    @VisibleForTesting
    static void clear() {
        // Clearing this table also resets positions, so after re-registration ordinal() counts
        // from zero again.
        REGION_BY_ENUM_NAME.clear();
        NAME_TO_REGION.clear();
        PUBLIC_REGION_NAME_TO_REGION.clear();
        AIRPORT_CODE_TO_REGION.clear();
        // The prefix set must be emptied too; otherwise re-registering would fail on the first
        // constant's prefix even with every map empty.
        AD_ID_CODE_PREFIX_SET.clear();
    }

    public static Region[] values() {
        // Copies the currently registered regions, in registration order, into a new array, so
        // callers can change the returned array without affecting the registry; the clone makes a
        // second copy.
        return REGION_BY_ENUM_NAME.values().toArray(new Region[0]).clone();
    }

    public static Region valueOf(String name) {
        // Exact, case-sensitive match on the enum name: "SEA" works, but "sea" and "us-seattle-1"
        // do not.
        final Region region = REGION_BY_ENUM_NAME.get(name);
        if (region == null) {
            // Unknown names, including null, give IllegalArgumentException.
            throw new IllegalArgumentException("No Region by the name " + name + " found");
        }

        return region;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Always lowercase, and equal to the public region name unless an override was given, as for
     * SEA ("r1").
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * Always lowercase, because every constructor path lowercases it.
     */
    public String getPublicRegionName() {
        return publicRegionName;
    }

    /**
     * Returned exactly as stored, which for every constant here is upper case.
     */
    public String getAirportCode() {
        return airportCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public GeoRegion getGeoRegion() {
        return geoRegion;
    }

    public String getAdIdCodePrefix() {
        return adIdCodePrefix;
    }

    public Optional<LegacyDataCenterRegion> getLegacyDataCenterRegion() {
        return legacyDataCenterRegion;
    }

    /**
     * Free text such as "Korea, Republic of", not a country code.
     */
    public String getCountryName() {
        return countryName;
    }

    public String getTzDataName() {
        return tzDataName;
    }

    /**
     * Empty for regions without a compliance list. The constants that set one hold immutable lists
     * such as ["ISMAP(JAPAN)"].
     */
    public Optional<List<String>> getRegionComplianceRegulation() {
        return regionComplianceRegulation;
    }

    /**
     * For every constant this is the immutable map from buildServiceMetadata, so an attempt to
     * modify it throws UnsupportedOperationException. Read it by service, then key, for example
     * get("backbone").get("isBackboneHomeRegion").
     */
    public Map<String, Map<String, String>> getServiceMetadata() {
        return serviceMetadata;
    }

    /**
     * Handles serialization of the Region class
     */
    public static class Serializer extends StdSerializer<Region> {

        protected Serializer() {
            this(null);
        }

        protected Serializer(Class<Region> t) {
            // Hands the given type straight to StdSerializer; the no-argument form passes null
            // here.
            super(t);
        }

        @Override
        public void serialize(Region region, JsonGenerator output, SerializerProvider provider) throws IOException {
            // Writes the enum name as a JSON string, such as "IAD" rather than "us-ashburn-1",
            // which the deserializer maps back through valueOf.
            output.writeString(region.name());
        }
    }

    /**
     * Turns a JSON string into a registered Region by reshaping it toward enum-name form and then
     * requiring an exact valueOf match.
     */
    public static class Deserializer extends StdDeserializer<Region> {
        protected Deserializer() {
            // No-argument constructor used by Jackson for the class-level @JsonDeserialize; it
            // passes null as the value class.
            this(null);
        }

        protected Deserializer(Class<?> vc) {
            super(vc);
        }

        @Override
        public Region deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {
            // Removes spaces, newlines, carriage returns and tabs, turns hyphens and dots into
            // underscores, and upper-cases the result. "eu-frankfurt-1" becomes "EU_FRANKFURT_1"
            // and resolves, and "sea" becomes "SEA". "us-ashburn-1" becomes "US_ASHBURN_1", which
            // is not an enum name, so it fails. For a token with no scalar value, getValueAsString
            // returns null and the first replace throws NullPointerException.
            final String value = jsonParser.getValueAsString()
                    .replace(" ", "")
                    .replace("\n", "")
                    .replace("\r", "")
                    .replace("\t", "")
                    .replace('-', '_')
                    .replace('.', '_')
                    .toUpperCase(Locale.ENGLISH);
            // An unknown result propagates as valueOf's IllegalArgumentException, not as a
            // Jackson-specific exception.
            return Region.valueOf(value);
        }
    }
}
